/*
 * Builds one stretch of the branching story as data: a run of StoryNode records, each with an id,
 * a title, a lead image, its text lines, a list of images and the way the reader leaves the node.
 * Nodes link to each other by id strings, not by object references, so a node can name an id that
 * is added after it, as TAN_S7 names TAN_S8. Most nodes have one successor through nextId. TAN_S11
 * offers two StoryOption entries instead, and TAN_S12 hands control to a basketball mini game
 * whose result picks the next id. Every path through these nodes ends at S13.
 */
package com.zalvebex.mod

/**
 * A Kotlin object, so a single instance holds the nodes. The builder below is private, so it can
 * only be called from inside this object, and it registers each node through add.
 */
object StoryDatabase {

    // 坦克线：TAN_S7 ~ TAN_S12，以及投篮小游戏的输赢分支
    private fun buildTankLine7_12() {
        // First node of this run, with nine text lines and nine images in the same order. Every
        // node below also keeps its text list and image list the same length, so each line has an
        // image at the same index. This node continues unconditionally to TAN_S8.
        add(StoryNode(
            "TAN_S7",
            "坦克线 · 上午课间",
            Img.tank("操场_坦克_打球_运球.jpg"),
            listOf(
                "我选了坦克旁边的位置。",
                "他好像刚睡醒，头发有点乱。",
                "看见我坐下，点了点头。",
                "“你坐这儿啊。”他说，“那以后就是同桌了。”",
                "他把桌上的汽水往我这边推了推。",
                "“喝吗？早上刚买的，还没开。”",
                "我接过来，说了声谢谢。",
                "上课铃响了。",
                "他坐直，翻开课本，笔夹在耳朵上。"
            ),
            listOf(
                Img.tank("操场_坦克_打球_进球欢呼.jpg"),
                Img.tank("操场_坦克_捂嘴_低头笑.jpg"),
                Img.tank("坦克_041_教室门口_招手.jpg"),
                Img.tank("操场_坦克_捂嘴_偷笑.jpg"),
                Img.tank("操场_坦克_笑_低头笑.jpg"),
                Img.tank("操场_坦克_笑_叉腰爽朗笑.jpg"),
                Img.misc("教室全景_空镜_中焦中部_清晨.jpg"),
                Img.misc("杂项_009_教室白天_讲台视角.jpg"),
                Img.tank("操场_坦克_打球_擦汗.jpg")
            ),
            nextId = "TAN_S8"
        ))

        // TAN_S8 holds ten text entries. "我摇头。" and the reply after it sit on one source line but
        // are still two separate list entries. That is why the image list also has ten entries.
        add(StoryNode(
            "TAN_S8",
            "坦克线 · 中午食堂",
            Img.misc("食堂_空镜_餐桌全景.jpg"),
            listOf(
                "中午，坦克站起来：“走，去食堂。”",
                "我还没说话，他已经往外走了。",
                "食堂人很多，排了很长的队。",
                "坦克熟练地排队，冲窗口喊：“两份红烧肉，一份青菜，谢谢。”",
                "他回头看我：“你吃辣吗？”",
                "我摇头。", "“那不要辣椒。”",
                "他端着两份饭，找了个角落的位置坐下。",
                "“这里安静。”他说。",
                "红烧肉很好吃。"
            ),
            listOf(
                Img.misc("食堂_空镜_餐盘特写.jpg"),
                Img.tank("操场_坦克_打球_递水.jpg"),
                Img.misc("食堂_空镜_取餐台.jpg"),
                Img.tank("操场_坦克_打球_防守抢球.jpg"),
                Img.tank("操场_坦克_笑_回头笑.jpg"),
                Img.tank("操场_坦克_笑_捂嘴偷笑.jpg"),
                Img.misc("食堂_空镜_窗边桌.jpg"),
                Img.misc("食堂_空镜_角落桌.jpg"),
                Img.tank("操场_坦克_笑_眯眼笑.jpg"),
                Img.misc("杂项_102_食堂中午_取餐台.jpg")
            ),
            nextId = "TAN_S9"
        ))

        // Seven lines and seven images. The same hand close-up file appears at positions five and
        // seven, so a file can repeat within one list and show again for a later line.
        add(StoryNode(
            "TAN_S9",
            "坦克线 · 下午课间",
            Img.tank("操场_坦克_笑_露齿大笑.jpg"),
            listOf(
                "下午第一节课下课，坦克趴在桌上睡觉。",
                "老师在讲台上批改作业，没注意到他。",
                "我低头写作业，写着写着，笔没水了。",
                "翻书包，没带备用笔。",
                "坦克忽然睁开眼，从笔袋里摸出一支笔，推到我桌上。",
                "然后继续睡。",
                "笔是黑色的，按动式的，很好用。"
            ),
            listOf(
                Img.misc("教室全景_空镜_日光灯全亮.jpg"),
                Img.misc("杂项_009_教室白天_讲台视角.jpg"),
                Img.misc("教室白天_空镜_过道高俯_斜阳光束.jpg"),
                Img.misc("杂项_010_教室白天_门口视角.jpg"),
                Img.tank("坦克_046_教室_递笔特写_手部.jpg"),
                Img.tank("坦克_002_操场_打球_投篮出手.jpg"),
                Img.tank("坦克_046_教室_递笔特写_手部.jpg")
            ),
            nextId = "TAN_S10"
        ))

        // Longest node here, with fourteen lines and fourteen images. Several files are listed
        // twice in a row, so two consecutive lines show the same picture. Adding or removing a
        // line means adjusting this list at the same position to keep the indexes aligned.
        add(StoryNode(
            "TAN_S10",
            "坦克线 · 放学路上",
            Img.tank("坦克_002_操场_打球_投篮出手.jpg"),
            listOf(
                "放学铃响，我收拾书包。",
                "坦克也站起来，书包甩到肩上。",
                "“你往哪边走？”",
                "我报了站名。",
                "“顺路。”他说，“一起走？”",
                "我们走出校门，天已经有点暗了。",
                "他拎着书包，走在我左边。",
                "路过小卖部，他忽然停下来。",
                "“等我一下。”",
                "他跑进去，出来时手里拿着两根冰棍。",
                "“请你吃。”",
                "冰棍是绿豆味的，很甜。",
                "我们站在校门口吃完，他才说：“明天见。”",
                "然后转身走了。"
            ),
            listOf(
                Img.misc("教室全景_空镜_窗帘全拉开.jpg"),
                Img.tank("坦克_040_教室门口_扶框笑.jpg"),
                Img.tank("坦克_003_操场_打球_进球欢呼.jpg"),
                Img.misc("杂项_010_教室白天_门口视角.jpg"),
                Img.tank("坦克_003_操场_打球_进球欢呼.jpg"),
                Img.tank("坦克_004_操场_打球_防守抢球.jpg"),
                Img.tank("坦克_053_道路_转身微笑.jpg"),
                Img.misc("小卖部_空镜_收银台.jpg"),
                Img.tank("坦克_004_操场_打球_防守抢球.jpg"),
                Img.tank("坦克_005_操场_打球_擦汗.jpg"),
                Img.tank("坦克_005_操场_打球_擦汗.jpg"),
                Img.misc("小卖部_空镜_立式冰柜.jpg"),
                Img.tank("坦克_006_操场_打球_递水.jpg"),
                Img.tank("坦克_006_操场_打球_递水.jpg")
            ),
            nextId = "TAN_S11"
        ))

        // Ends in a choice instead of nextId. Option A goes to TAN_S11a and option B jumps
        // straight to TAN_S12. Since TAN_S11a itself continues to TAN_S12, both answers converge
        // there, and choosing A only inserts one extra scene.
        add(StoryNode(
            "TAN_S11",
            "坦克线 · 第二天中午",
            Img.misc("杂项_102_食堂中午_取餐台.jpg"),
            listOf(
                "第二天中午，坦克又拎着两瓶汽水进来。",
                "“今天还是红烧肉？”",
                "我点头。",
                "他把汽水递给我，坐下来，开始啃面包。",
                "啃得很快，像赶时间。",
                "“你怎么不去食堂？”",
                "“懒得排队。”他说，“而且面包便宜。”",
                "我看着他啃面包的样子，忽然觉得有点好笑。",
                "手里还捏着早上没吃完的面包。"
            ),
            listOf(
                Img.tank("坦克_040_教室门口_扶框笑.jpg"),
                Img.tank("坦克_010_操场_笑_回头笑.jpg"),
                Img.misc("教室全景_空镜_窗帘半拉.jpg"),
                Img.tank("坦克_010_操场_笑_回头笑.jpg"),
                Img.tank("坦克_038_教室_零食_拿袋大笑.jpg"),
                Img.misc("杂项_103_食堂中午_餐盘特写.jpg"),
                Img.tank("坦克_039_教室_零食_鼓腮笑.jpg"),
                Img.tank("坦克_017_教室_托腮_温和微笑.jpg"),
                Img.misc("教室白天_空镜_讲台侧方_窗帘光.jpg")
            ),
            choices = listOf(
                StoryOption("A. 把面包递过去，分他一半", "TAN_S11a"),
                StoryOption("B. 笑了笑，没说话", "TAN_S12")
            )
        ))

        // Side scene reached from option A of TAN_S11. It has six lines and six images, then
        // rejoins the main path at TAN_S12.
        add(StoryNode(
            "TAN_S11a",
            "坦克线 · 一人一半",
            Img.tank("坦克_023_教室_递物_递本子.jpg"),
            listOf(
                "“你光啃面包，不噎啊？”",
                "我把面包递过去。",
                "他愣了一下，接过去，掰了一半还我。",
                "“一人一半。”他说，“谢了。”",
                "他啃得还是很快。",
                "但这次，他好像笑了一下。"
            ),
            listOf(
                Img.tank("坦克_038_教室_零食_拿袋大笑.jpg"),
                Img.misc("教室全景_空镜_雨天冷调.jpg"),
                Img.tank("坦克_019_教室_托腮_侧脸.jpg"),
                Img.tank("坦克_011_操场_笑_叉腰爽朗笑.jpg"),
                Img.tank("坦克_039_教室_零食_鼓腮笑.jpg"),
                Img.tank("坦克_011_操场_笑_叉腰爽朗笑.jpg")
            ),
            nextId = "TAN_S12"
        ))

        // Sets neither nextId nor choices, so leaving this node depends on the basketball mini
        // game. A win leads to miniGameWinNodeId and a loss to miniGameLoseNodeId. Both target
        // nodes are added directly below, and renaming either id has to be done in both places.
        add(StoryNode(
            "TAN_S12",
            "坦克线 · 第三天放学",
            Img.tank("坦克_012_教室_笑_开怀大笑.jpg"),
            listOf(
                "第三天放学，坦克说：“走，去操场打球。”",
                "我摇头：“我不会。”",
                "“我教你。”",
                "他把球扔给我，我接住，差点脱手。",
                "“没事，多练就会了。”",
                "他站在我旁边，教我怎么拍球，怎么投篮。",
                "阳光很晒，他额头上全是汗。",
                "但他一直在笑。"
            ),
            listOf(
                Img.tank("坦克_012_教室_笑_开怀大笑.jpg"),
                Img.tank("坦克_013_教室_笑_抿嘴憋笑.jpg"),
                Img.tank("坦克_013_教室_笑_抿嘴憋笑.jpg"),
                Img.tank("坦克_014_教室_笑_托腮笑.jpg"),
                Img.tank("坦克_014_教室_笑_托腮笑.jpg"),
                Img.tank("坦克_015_教室_笑_笑眯眼.jpg"),
                Img.tank("坦克_015_教室_笑_笑眯眼.jpg"),
                Img.tank("坦克_020_教室_递物_递笔.jpg")
            ),
            // 投篮小游戏，按输赢跳转到不同节点
            miniGameType = MiniGameType.BASKETBALL,
            miniGameWinNodeId = "TAN_S12w",
            miniGameLoseNodeId = "TAN_S12l"
        ))

        // Win outcome of the mini game, with five lines and five images. It then continues to S13.
        add(StoryNode(
            "TAN_S12w",
            "坦克线 · 投篮赢了",
            Img.tank("坦克_020_教室_递物_递笔.jpg"),
            listOf(
                "最后一球，球在篮筐边上转了两圈，唰地进了。",
                "坦克一把拍上我肩膀：“可以啊！”",
                "我手心全是汗，但心里美得很。",
                "他递过来一瓶水：“下次再比一场。”",
                "“好啊。”我笑着说。"
            ),
            listOf(
                Img.tank("坦克_021_教室_递物_递饮料.jpg"),
                Img.tank("坦克_021_教室_递物_递饮料.jpg"),
                Img.tank("坦克_022_教室_递物_递面包.jpg"),
                Img.tank("坦克_022_教室_递物_递面包.jpg"),
                Img.tank("坦克_009_操场_笑_眯眼笑.jpg")
            ),
            nextId = "S13"
        ))

        // Loss outcome, the same length as the win outcome. It also continues to S13, so the mini
        // game result changes only this one scene, not the path that follows.
        add(StoryNode(
            "TAN_S12l",
            "坦克线 · 投篮输了",
            Img.tank("坦克_025_校门口_递冰棍_近景.jpg"),
            listOf(
                "球砸在篮筐上，弹飞了。",
                "我叹了口气：“不行啊我。”",
                "坦克拍拍我脑袋：“没事，我刚开始也不行。多练就会了。”",
                "“那你教我。”",
                "“行啊，放学后我天天陪你练。”"
            ),
            listOf(
                Img.tank("坦克_025_校门口_递冰棍_近景.jpg"),
                Img.tank("坦克_026_校门口_拿冰棍并排走.jpg"),
                Img.tank("坦克_026_校门口_拿冰棍并排走.jpg"),
                Img.tank("坦克_028_图书馆_陪复习_指书讲题.jpg"),
                Img.tank("坦克_028_图书馆_陪复习_指书讲题.jpg")
            ),
            nextId = "S13"
        ))
    }

}
