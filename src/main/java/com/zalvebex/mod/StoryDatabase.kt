/*
 * Holds the story graph as a map from string ids to StoryNode, plus a second map kept as a
 * snapshot so the live map can be reset. The prologue builder defines a straight chain from S1 to
 * S5, where each node names its successor through nextId. The fork builder defines S6, which
 * has no successor and instead offers three options that lead to TAN_S7, BAI_S7 and CAI_S7. get
 * reads the live map, so any change to nodes is visible to callers until restoreDefault replaces
 * it.
 */
package com.zalvebex.mod

object StoryDatabase {
    /**
     * Public and mutable, so callers can add, replace or remove nodes directly; restoreDefault is
     * the way back.
     */
    val nodes: MutableMap<String, StoryNode> = mutableMapOf()
    val defaultSnapshot: MutableMap<String, StoryNode> = mutableMapOf()

    /**
     * Runs once, on first access to the object and after both property initializers. It therefore
     * captures whatever nodes holds at that moment.
     */
    init {
        buildPrologue()
        buildFork1()
        buildTankLine7_12()
        buildFork2()
        buildTankLine14_19()
        buildBaiLine14_19()
        buildFork3()
        buildTankEnding()
        buildBaiEnding()
        buildBE()
        buildCaiEnding()
        buildTrueEnding()
        defaultSnapshot.putAll(nodes)
    }

    /**
     * Clearing first matters: putAll alone would overwrite matching ids but keep keys added since
     * the snapshot. The StoryNode values are put back as the same references the snapshot holds.
     */
    fun restoreDefault() {
        nodes.clear()
        nodes.putAll(defaultSnapshot)
    }

    /**
     * Returns null when the id is absent, so callers must handle a missing node.
     */
    fun get(id: String): StoryNode? = nodes[id]

    /**
     * Links are plain id strings, checked by nothing here. S5 points to S6, which only buildFork1
     * defines, so the chain is complete only after both builders have run.
     */
    private fun buildPrologue() {
        add(StoryNode(
            id = "S1", title = "S1 · 转学",
            imagePath = Img.misc("IMG_MISC_CLASS_DAY_002.png"),
            sentences = listOf(
                "开学第二天，我还是没记住班上人的脸。",
                "老师把我安排到最后一排，靠窗。",
                "坐下的时候，前排有两个人回头看了我一眼。",
                "一个笑得很大声，一个没笑，转回去了。",
            ),
            sentenceImages = listOf(
                Img.misc("IMG_MISC_CLASS_DAY_002.png"),
                Img.misc("杂项_002_教室白天_侧全景.jpg"),
                Img.misc("杂项_002_教室白天_侧全景.jpg"),
                Img.misc("杂项_005_教室白天_后排向前视角.jpg"),
            ),
            nextId = "S2",
        ))
        add(StoryNode(
            id = "S2", title = "S2 · 午饭",
            imagePath = Img.misc("杂项_001_教室白天_正全景.jpg"),
            sentences = listOf(
                "中午我趴在桌上，没去食堂。",
                "有人从外面回来，把一个面包放在我桌角。",
                "我抬头，只看见一个高个子男生的背影，走远了。",
                "面包还热着。",
            ),
            sentenceImages = listOf(
                Img.misc("杂项_001_教室白天_正全景.jpg"),
                Img.misc("杂项_117_走廊白天_储物柜.jpg"),
                Img.tank("操场_坦克_打球_投篮出手.jpg"),
                Img.misc("杂项_005_教室白天_后排向前视角.jpg"),
            ),
            nextId = "S3",
        ))
        add(StoryNode(
            id = "S3", title = "S3 · 放学",
            imagePath = Img.misc("教室白天_空镜_正面机位_晨光.jpg"),
            sentences = listOf(
                "放学时一个男生转过来，下巴搭在我椅背上。",
                "他话很多，我听了一半就去收拾书包了。",
                "走的时候他还在跟人抢东西，很大声。",
                "走廊里，有个瘦的男生坐在窗边写作业。",
                "我没叫他，他也没抬头。",
            ),
            sentenceImages = listOf(
                Img.tangwang("唐王_001_教室_大笑_开怀露齿.jpg"),
                Img.tangwang("唐王_052_教室_微笑_内敛24.jpg"),
                Img.misc("杂项_006_教室白天_黑板前排特写.jpg"),
                Img.baizi("教室_白子_对视_愣住.jpg"),
                Img.baizi("教室_白子_写作业_停笔抬头.jpg"),
            ),
            nextId = "S4",
        ))
        add(StoryNode(
            id = "S4", title = "S4 · 晚自习",
            imagePath = Img.misc("IMG_MISC_CLASS_NIGHT_002.png"),
            sentences = listOf(
                "晚自习，教室里很安静。",
                "我翻开数学书，发现今天的课没听懂。",
                "斜前方有个人，一直在写，笔没停过。",
                "灯光落在他桌上，他好像没注意到我。",
                "我低头，假装做题。",
            ),
            sentenceImages = listOf(
                Img.misc("IMG_MISC_CLASS_NIGHT_002.png"),
                Img.misc("食堂_空镜_排队区.jpg"),
                Img.baizi("教室_白子_出成绩破功_惊喜.jpg"),
                Img.baizi("教室_白子_对视_侧头看来.jpg"),
                Img.misc("IMG_MISC_CLASS_DUSK_001.png"),
            ),
            nextId = "S5",
        ))
        add(StoryNode(
            id = "S5", title = "S5 · 第二天",
            imagePath = Img.misc("教室白天_空镜_侧面机位_午光.jpg"),
            sentences = listOf(
                "第二天我到教室，教室空了大半。",
                "老师让我自己挑个空位坐。",
                "我站在门口，扫了一眼。",
                "还剩三个位置。",
            ),
            sentenceImages = listOf(
                Img.misc("IMG_MISC_CLASS_DUSK_001.png"),
                Img.misc("教室白天_空镜_过道纵深_下午光.jpg"),
                Img.misc("杂项_006_教室白天_黑板前排特写.jpg"),
                Img.misc("杂项_007_教室白天_窗户光斜射.jpg"),
            ),
            nextId = "S6",
        ))
    }

    /**
     * S6 leaves nextId unset and branches instead. Each StoryOption pairs the label shown to
     * the player with the id of the node it leads to.
     */
    private fun buildFork1() {
        add(StoryNode(
            id = "S6", title = "S6 · 选座位",
            imagePath = Img.misc("剩三人_空镜_夕阳斜照.jpg"),
            sentences = listOf(
                "教室里还空着三个位置。",
                "一个靠着窗，桌上放着一袋面包。",
                "一个在中间，桌上很干净，只有一支笔。",
                "还有一个在角落，窗帘拉着，看不清。",
            ),
            sentenceImages = listOf(
                Img.misc("杂项_007_教室白天_窗户光斜射.jpg"),
                Img.misc("教室白天_空镜_前排特写_暖调午后.jpg"),
                Img.misc("杂项_008_教室白天_窗帘微动.jpg"),
                Img.misc("杂项_008_教室白天_窗帘微动.jpg"),
            ),
            options = listOf(
                StoryOption("A. 靠窗那个，桌上放着面包。", "TAN_S7"),
                StoryOption("B. 中间那个，桌上只有一支笔。", "BAI_S7"),
                StoryOption("C. 角落那个，拉着窗帘看不清。", "CAI_S7"),
            ),
        ))
    }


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
            options = listOf(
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
            pendingMiniGame = MiniGameType.BASKETBALL,
            miniGameWinId = "TAN_S12w",
            miniGameLoseId = "TAN_S12l"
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


    /**
     * Registers two story nodes through add, each identified by a string id. Of the ids that S13's
     * options point to, only S14_SELF is added in this method, so TAN_S14 and BAI_S14 must be
     * registered elsewhere under exactly those strings.
     */
    private fun buildFork2() {
        // S13 has seven text lines and seven image entries, so the two lists match in length. Its
        // three options branch the story to TAN_S14, BAI_S14 or S14_SELF.
        add(StoryNode("S13", "S13 · 月考复习",
            Img.misc("杂项_119_晚自习_全灯亮.jpg"),
            listOf("一周后，班主任宣布。",
                   "“下周五要月考，大家好好复习。”",
                   "教室里一片哀嚎。",
                   "唐王转过来：“完了，我数学肯定要挂。”",
                   "坦克说：“我帮你复习。”",
                   "白子说：“我可以借你笔记。”",
                   "我低头看书，没说话。"),
            listOf(
                Img.misc("杂项_035_教室全景_广角.jpg"),
                Img.misc("杂项_016_教室白天_看向走廊.jpg"),
                Img.misc("杂项_016_教室白天_看向走廊.jpg"),
                Img.tangwang("唐王_047_教室_大笑_仰头17.jpg"),
                Img.tank("坦克_048_教室_微笑_窗边半身.jpg"),
                Img.baizi("白子_028_教室_对视_隔椅背望来.jpg"),
                Img.misc("教室白天_空镜_侧面机位_午光.jpg")
            ),
            listOf(
                StoryOption("A. 找他帮忙复习一下。", "TAN_S14"),
                StoryOption("B. 找他借笔记看看。", "BAI_S14"),
                StoryOption("C. 还是自己复习。", "S14_SELF")
            )
        ))

        // No options here: the node leads straight on to S23
        add(StoryNode("S14_SELF", "S14 · 自己复习",
            Img.misc("杂项_066_图书馆_白天全景.jpg"),
            listOf("我决定自己复习。",
                   "放学后的图书馆很安静。",
                   "我找了个角落的位置，翻开习题集。",
                   "一道题一道题地做，不懂的就翻书。",
                   "天渐渐黑了。",
                   "走的时候，教室门口的灯还亮着。"),
            listOf(
                Img.misc("杂项_066_图书馆_白天全景.jpg"),
                Img.misc("杂项_094_图书馆黄昏_窗边.jpg"),
                Img.misc("杂项_068_图书馆_夜晚灯光.jpg"),
                Img.misc("杂项_068_图书馆_夜晚灯光.jpg"),
                Img.misc("杂项_094_图书馆黄昏_窗边.jpg"),
                Img.misc("杂项_118_走廊白天_尽头逆光.jpg")
            ),
            nextId = "S23"
        ))
    }


    // ============================================================
    // 【坦克线 Ch.14-19】
    // ============================================================
    private fun buildTankLine14_19() {
        // 坦克 Ch.14: 放学后图书馆
        add(StoryNode("TAN_S14", "坦克线 · 放学后图书馆", Img.misc("杂项_069_图书馆_书架特写.jpg"), listOf(
            "放学，坦克说：“走，去图书馆。”",
            "图书馆很安静，他找了个角落的位置坐下。",
            "“你坐这儿。”他说，“我去找书。”",
            "他回来的时候，手里拿着两本习题集。",
            "“这个适合你。”他说，“比课本简单。”",
            "我翻开，里面夹着一张纸条。",
            "“有不懂的可以问我。”",
            "字迹很工整。",
        ), listOf(
            Img.tank("坦克_029_\u56fe\u4e66\u9986_\u966a\u590d\u4e60_\u9012\u4e66.jpg"),
            Img.misc("杂项_096_图书馆黄昏_长桌.jpg"),
            Img.tank("坦克_029_\u56fe\u4e66\u9986_\u966a\u590d\u4e60_\u9012\u4e66.jpg"),
            Img.tank("坦克_023_\u6559\u5ba4_\u9012\u7269_\u9012\u672c\u5b50.jpg"),
            Img.tank("坦克_031_\u64cd\u573a_\u8fd0\u52a8_\u8df3\u8dc3\u4e0a\u7bee.jpg"),
            Img.tank("坦克_031_\u64cd\u573a_\u8fd0\u52a8_\u8df3\u8dc3\u4e0a\u7bee.jpg"),
            Img.tank("坦克_032_\u64cd\u573a_\u8fd0\u52a8_\u8dd1\u52a8\u8ffd\u7403.jpg"),
            Img.tank("坦克_036_\u6559\u5ba4_\u8db4\u684c\u7761_\u4fa7\u8138\u719f\u7761.jpg"),
        ), nextId = "TAN_S15"))

        // 坦克 Ch.15: 月考前一天
        add(StoryNode("TAN_S15", "坦克线 · 月考前一天", Img.tank("坦克_032_操场_运动_跑动追球.jpg"), listOf(
            "月考前一天，坦克说：“别紧张，我陪你复习。”",
            "他把重点都划出来了，一道题一道题地讲。",
            "“这道题很简单，套公式就行。”",
            "“这道题有点难，但你肯定能会。”",
            "他讲得很耐心，我渐渐不紧张了。",
        ), listOf(
            Img.tank("坦克_027_\u56fe\u4e66\u9986_\u966a\u590d\u4e60_\u770b\u4e66.jpg"),
            Img.tank("坦克_042_\u64cd\u573a_\u6342\u5634_\u5077\u7b11.jpg"),
            Img.tank("坦克_042_\u64cd\u573a_\u6342\u5634_\u5077\u7b11.jpg"),
            Img.tank("坦克_027_\u56fe\u4e66\u9986_\u966a\u590d\u4e60_\u770b\u4e66.jpg"),
            Img.tank("坦克_050_\u64cd\u573a_\u7bee\u7403\u67b6\u4e0b\u62b1\u7403_\u5077\u7b11.jpg"),
        ), nextId = "TAN_S16"))

        // 坦克 Ch.16: 月考当天
        add(StoryNode("TAN_S16", "坦克线 · 月考当天", Img.tank("坦克_050_操场_篮球架下抱球_偷笑.jpg"), listOf(
            "月考当天，我拿到试卷，发现很多题都是坦克讲过的。",
            "我很快就写完了。",
            "交卷的时候，坦克冲我竖了个大拇指。",
            "“考得怎么样？”",
            "“应该不错。”",
            "他笑了：“肯定不错。”",
        ), listOf(
            Img.tank("坦克_016_教室_托腮_思考.jpg"),
            Img.tank("坦克_018_教室_托腮_听讲.jpg"),
            Img.tank("图书馆_坦克_陪复习_看书.jpg"),
            Img.tank("坦克_018_教室_托腮_听讲.jpg"),
            Img.tank("坦克_017_教室_托腮_温和微笑.jpg"),
            Img.tank("坦克_048_教室_微笑_窗边半身.jpg"),
        ), pendingMiniGame = MiniGameType.EXAM, miniGameWinId = "TAN_S16w", miniGameLoseId = "TAN_S16l"))

        // TAN_S16w is the node that TAN_S16 names as miniGameWinNext, so it is reached only after
        // the EXAM mini-game is won. It has no mini-game of its own and passes straight on to
        // TAN_S17, the same node that the losing branch reaches. Its four narration lines are
        // matched by four images, in keeping with the equal counts that every node in this chain
        // has. Changing its id would also require changing the miniGameWinNext string in TAN_S16,
        // or the win branch would point at an id that no node added here carries.
        add(StoryNode("TAN_S16w", "坦克线 · 月考赢了", Img.tank("坦克_016_教室_托腮_思考.jpg"), listOf(
            "出考场的时候，坦克追上来：“怎么样？”",
            "“还行吧，应该能前十。”",
            "“牛啊！”",
            "他一拳砸我肩膀上，砸得我差点踉跄：“晚上请你吃鸡腿！”",
        ), listOf(
            Img.tank("图书馆_坦克_陪复习_看书.jpg"),
            Img.tank("图书馆_坦克_陪复习_递书.jpg"),
            Img.tank("坦克_049_教室_大笑_仰头开怀.jpg"),
            Img.tank("图书馆_坦克_陪复习_递书.jpg"),
        ), nextId = "TAN_S17"))

        // TAN_S16l is the target of miniGameLoseNext, reached only when the EXAM mini-game is
        // lost, and it rejoins the main chain at TAN_S17. Two of its narration strings share one
        // source line, yet they are still separate entries, giving six lines against its six
        // images. Its id must stay in step with the miniGameLoseNext string in TAN_S16.
        add(StoryNode("TAN_S16l", "坦克线 · 月考没考好", Img.tank("操场_坦克_打球_投篮出手.jpg"), listOf(
            "出考场的时候，我脸都白了。",
            "“怎么样？”坦克问。",
            "“砸了。”我声音闷闷的，“最后那道大题没写出来。”",
            "他没笑我，把一瓶水塞我手里：“没事，下次再来。”",
            "“嗯。”", "“走，请你吃鸡腿。”",
        ), listOf(
            Img.tank("操场_坦克_打球_运球.jpg"),
            Img.tank("操场_坦克_打球_进球欢呼.jpg"),
            Img.tank("操场_坦克_捂嘴_低头笑.jpg"),
            Img.tank("操场_坦克_捂嘴_偷笑.jpg"),
            Img.tank("操场_坦克_笑_低头笑.jpg"),
            Img.tank("操场_坦克_笑_叉腰爽朗笑.jpg"),
        ), nextId = "TAN_S17"))

        // 坦克 Ch.17: 月考成绩
        add(StoryNode("TAN_S17", "坦克线 · 月考成绩", Img.tank("教室_坦克_笑托腮_开怀大笑.jpg"), listOf(
            "月考成绩出来了，我考了全班第十。",
            "坦克比我还激动：“你居然考了第十！”",
            "“都是你教得好。”",
            "“哪有，是你自己聪明。”",
            "他嘿嘿笑了两声，说：“走，请你吃冰棍。”",
        ), listOf(
            Img.tank("坦克_019_教室_托腮_侧脸.jpg"),
            Img.tank("坦克_049_教室_大笑_仰头开怀.jpg"),
            Img.tank("教室_坦克_笑托腮_开怀大笑.jpg"),
            Img.tank("教室_坦克_笑托腮_托腮思考.jpg"),
            Img.tank("教室_坦克_笑托腮_托腮思考.jpg"),
        ), nextId = "TAN_S18"))

        // 坦克 Ch.18: 放学路上
        add(StoryNode("TAN_S18", "坦克线 · 放学路上", Img.tank("教室_坦克_笑托腮_托腮温和微笑.jpg"), listOf(
            "放学，坦克说：“你往哪边走？”",
            "我报了站名。",
            "“顺路。”他说，“一起走。”",
            "我们走出校门，天已经有点暗了。",
            "他拎着书包，走在我左边。",
            "“你以后想考哪个大学？”",
            "我摇头：“还没想好。”",
            "“那我们一起努力。”他说，“考同一个大学。”",
            "我愣了一下。",
            "他笑了：“开玩笑的。”",
            "但他的耳朵有点红。",
        ), listOf(
            Img.tank("坦克_044_道路_并排走_搭书包带笑.jpg"),
            Img.tank("坦克_055_路边_站立等候.jpg"),
            Img.tank("教室_坦克_笑托腮_托腮温和微笑.jpg"),
            Img.tank("坦克_024_校门口_递冰棍_黄昏.jpg"),
            Img.tank("坦克_053_道路_转身微笑.jpg"),
            Img.tank("教室_坦克_笑托腮_抿嘴憋笑.jpg"),
            Img.tank("坦克_054_道路_背对走远_黄昏.jpg"),
            Img.tank("坦克_045_道路_并肩走_林荫道.jpg"),
            Img.tank("坦克_052_放学路_回头笑.jpg"),
            Img.tank("坦克_052_放学路_回头笑.jpg"),
            Img.tank("坦克_047_教室_微笑_正面温和.jpg"),
        ), nextId = "TAN_S19"),
        )

        // 坦克 Ch.19: 周末
        add(StoryNode("TAN_S19", "坦克线 · 周末", Img.tank("教室_坦克_笑托腮_抿嘴憋笑.jpg"), listOf(
            "周末，坦克约我出去玩。",
            "我们去了游乐园，他带我坐过山车，玩旋转木马。",
            "“你怕吗？”",
            "“不怕。”",
            "“那我怕。”",
            "他嘿嘿笑了两声，抓着我的手不放。",
        ), listOf(
            Img.tank("教室_坦克_趴桌睡_俯视.jpg"),
            Img.tank("教室_坦克_趴桌睡_俯视.jpg"),
            Img.tank("教室_坦克_递物_递本子.jpg"),
            Img.tank("教室_坦克_递物_递本子.jpg"),
            Img.tank("坦克_035_游乐园_举冰淇淋_大笑.jpg"),
            Img.tank("坦克_033_游乐园_旋转木马_笑.jpg"),
        ), nextId = "S20"))
    }


    // Builds the Bai Zi story line, chapters 14 to 19.
    private fun buildBaiLine14_19() {
        // ════════════════════════════════════════════
        // 第14章 放学后 · 白子去图书馆
        // [仅剧情] → 14→15→16
        // ════════════════════════════════════════════
        add(StoryNode("BAI_S14", "白子线 · 放学后图书馆",
            imagePath = Img.misc("杂项_069_图书馆_书架特写.jpg"),
            sentences = listOf(
                "放学，白子说：\u201c去图书馆？\u201d",
                "我嗯了一声。",
                "他走在前面，步子放得很慢。",
                "图书馆很安静，他找了个角落的位置坐下。",
                "我坐在他对面。",
                "\u201c你坐这儿。\u201d他说，\u201c我去找书。\u201d",
                "他回来的时候，手里拿着两本习题集。",
                "一本放我面前，一本放自己桌上。",
                "我注意到他给我的那本，封皮比另一本新一点。",
                "\u201c这个适合你。\u201d他说，\u201c比课本简单。\u201d",
                "我翻开，里面夹着一张纸条。",
                "和上次一样，被压在书页里。",
                "\u201c有不懂的可以问我。\u201d",
                "我看了他一眼，他没看我。",
                "我假装在做题，其实那一页翻来翻去看了三遍。"
            ),
            sentenceImages = listOf(
                Img.misc("杂项_096_图书馆黄昏_长桌.jpg"),
                Img.baizi("白子_092_走廊_背影_中景走向尽头.jpg"),
                Img.baizi("白子_028_教室_对视_隔椅背望来.jpg"),
                Img.misc("杂项_070_图书馆_书架走廊.jpg"),
                Img.misc("杂项_100_图书馆黄昏_全景.jpg"),
                Img.baizi("白子_031_校门口_黄昏_低头看地.jpg"),
                Img.baizi("白子_031_校门口_黄昏_低头看地.jpg"),
                Img.baizi("白子_033_校门口_黄昏_转身瞬间.jpg"),
                Img.baizi("白子_033_校门口_黄昏_转身瞬间.jpg"),
                Img.baizi("白子_035_校门口_黄昏_回头望.jpg"),
                Img.baizi("白子_035_校门口_黄昏_回头望.jpg"),
                Img.baizi("白子_039_校门口_黄昏_手插兜.jpg"),
                Img.baizi("白子_039_校门口_黄昏_手插兜.jpg"),
                Img.baizi("白子_052_教室_脸红低头_双手捧脸.jpg"),
                Img.misc("杂项_070_图书馆_书架走廊.jpg")
            ),
            nextId = "BAI_S15"
        ))

        // ════════════════════════════════════════════
        // 第15章 月考前一天 · 纸条（纯剧情）
        // [仅剧情] → 15→16
        // ════════════════════════════════════════════
        add(StoryNode("BAI_S15", "白子线 · 月考前一天",
            imagePath = Img.baizi("白子_085_教室_写字_停笔抬头.jpg"),
            sentences = listOf(
                "月考前一天，白子递给我一张纸条。",
                "\u201c重点都在这了，好好看。\u201d",
                "纸条折了三折，他指尖捏过的位置有点发白。",
                "我打开，看见他写的重点，字迹很工整。",
                "比上次那张写得还整齐。",
                "我看了很久，忽然觉得有点暖。",
                "他低着头翻书，没说话。",
                "图书馆的空调吹得有点冷，他把外套搭在我椅背上。",
                "\u201c\u2026\u2026\u201d我愣了一下。",
                "他没解释。",
                "我把纸条小心夹进笔记本里。"
            ),
            sentenceImages = listOf(
                Img.misc("杂项_071_图书馆_角落座位.jpg"),
                Img.baizi("白子_052_教室_脸红低头_双手捧脸.jpg"),
                Img.baizi("白子_054_教室_脸红低头_作业本遮脸.jpg"),
                Img.baizi("白子_085_教室_写字_停笔抬头.jpg"),
                Img.baizi("白子_054_教室_脸红低头_作业本遮脸.jpg"),
                Img.baizi("白子_055_教室_脸红低头_被夸猛低头.jpg"),
                Img.baizi("白子_055_教室_脸红低头_被夸猛低头.jpg"),
                Img.misc("杂项_100_图书馆黄昏_全景.jpg"),
                Img.baizi("白子_056_教室_脸红低头_缩肩含胸.jpg"),
                Img.baizi("白子_056_教室_脸红低头_缩肩含胸.jpg"),
                Img.baizi("白子_058_教室_脸红低头_绞校服下摆.jpg")
            ),
            nextId = "BAI_S16"
        ))

        // ════════════════════════════════════════════
        // 第16章 月考当天
        // [考试] → S16w / S16l
        // ════════════════════════════════════════════
        add(StoryNode("BAI_S16", "白子线 · 月考当天",
            imagePath = Img.baizi("白子_022_教室_对视_认真注视.jpg"),
            sentences = listOf(
                "月考当天，我拿到试卷，发现很多题都是白子划过的重点。",
                "我很快就写完了。",
                "交卷的时候，白子冲我点了点头。",
                "\u201c考得怎么样？\u201d",
                "\u201c应该不错。\u201d",
                "他笑了：\u201c肯定不错。\u201d"
            ),
            sentenceImages = listOf(
                Img.misc("杂项_071_图书馆_角落座位.jpg"),
                Img.baizi("白子_058_教室_脸红低头_绞校服下摆.jpg"),
                Img.baizi("白子_060_图书馆_书桌特写_笔尖微距.jpg"),
                Img.baizi("白子_084_教室_写字_低头写.jpg"),
                Img.baizi("白子_003_教室_耳朵红_惊觉抬头.jpg"),
                Img.baizi("白子_060_图书馆_书桌特写_笔尖微距.jpg")
            ),
            pendingMiniGame = MiniGameType.EXAM,
            miniGameWinId = "BAI_S16w",
            miniGameLoseId = "BAI_S16l"
        ))

        // ════════════════════════════════════════════
        // 第16.1章 月考胜利 · 请吃蛋糕
        // ════════════════════════════════════════════
        add(StoryNode("BAI_S16w", "白子线 · 月考赢了",
            imagePath = Img.baizi("白子_110_教室_考好难得笑.jpg"),
            sentences = listOf(
                "出考场的时候，白子站在门口等我。",
                "\u201c考得怎么样？\u201d",
                "\u201c还行，应该前十。\u201d",
                "他难得笑了一下：\u201c晚上请你吃蛋糕。\u201d"
            ),
            sentenceImages = listOf(
                Img.baizi("白子_062_图书馆_书桌特写_双手翻书页.jpg"),
                Img.baizi("白子_110_教室_考好难得笑.jpg"),
                Img.baizi("白子_062_图书馆_书桌特写_双手翻书页.jpg"),
                Img.baizi("白子_021_教室_对视_浅浅微笑.jpg")
            ),
            nextId = "BAI_S17"
        ))

        // ════════════════════════════════════════════
        // 第16.2章 月考失败 · 送水
        // ════════════════════════════════════════════
        add(StoryNode("BAI_S16l", "白子线 · 月考没考好",
            imagePath = Img.baizi("白子_064_图书馆_书桌特写_笔本水杯空镜.jpg"),
            sentences = listOf(
                "出考场的时候，我脸都白了。",
                "白子没问我考得怎么样，只是安静地递了瓶水过来。",
                "我接过水，没说话。",
                "过了一会儿，他开口：\u201c今晚好好休息，明天再学。\u201d",
                "\u201c嗯。\u201d"
            ),
            sentenceImages = listOf(
                Img.misc("杂项_017_教室白天_空桌椅特写.jpg"),
                Img.baizi("白子_109_教室_考砸递水.jpg"),
                Img.baizi("白子_051_教室_脸红低头_深低头.jpg"),
                Img.baizi("白子_064_图书馆_书桌特写_笔本水杯空镜.jpg"),
                Img.baizi("白子_109_教室_考砸递水.jpg")
            ),
            nextId = "BAI_S17"
        ))

        // ════════════════════════════════════════════
        // 第17章 月考成绩
        // [仅剧情] → 17→18
        // ════════════════════════════════════════════
        add(StoryNode("BAI_S17", "白子线 · 月考成绩",
            imagePath = Img.baizi("白子_067_电影院_牵手_手指搭上.jpg"),
            sentences = listOf(
                "月考成绩出来了，我考了全班第十。",
                "白子站在榜单前，比我还激动。",
                "\u201c你居然考了第十！\u201d他声音比平时高了一点。",
                "\u201c都是你教得好。\u201d",
                "\u201c哪有，是你自己聪明。\u201d",
                "他耳朵红了。",
                "他移开视线，手指捏着书包带。",
                "\u201c下个周末请你吃冰棍。\u201d他声音轻了些。",
                "\u201c……好。\u201d我说。",
                "我听见自己心跳有点快。"
            ),
            sentenceImages = listOf(
                Img.misc("杂项_017_教室白天_空桌椅特写.jpg"),
                Img.baizi("白子_111_教室_出成绩破功.jpg"),
                Img.baizi("白子_111_教室_出成绩破功.jpg"),
                Img.baizi("白子_067_电影院_牵手_手指搭上.jpg"),
                Img.baizi("白子_069_电影院_牵手_红透侧脸.jpg"),
                Img.baizi("白子_069_电影院_牵手_红透侧脸.jpg"),
                Img.baizi("白子_070_电影院_对视_侧头看来.jpg"),
                Img.baizi("白子_070_电影院_对视_侧头看来.jpg"),
                Img.baizi("白子_071_电影院_对视_眼睛特写.jpg"),
                Img.baizi("白子_071_电影院_对视_眼睛特写.jpg")
            ),
            nextId = "BAI_S18"
        ))

        // ════════════════════════════════════════════
        // 第18章 放学路上
        // [仅剧情] → 18→19
        // ════════════════════════════════════════════
        add(StoryNode("BAI_S18", "白子线 · 放学路上",
            imagePath = Img.baizi("白子_072_电影院_对视_极近侧脸.jpg"),
            sentences = listOf(
                "放学，白子说：\u201c你哪个方向的？\u201d",
                "我报了站名。",
                "\u201c顺路。\u201d他说，\u201c一起走。\u201d",
                "我们走出校门，天已经有点暗了。",
                "他拎着书包，走在我左边。",
                "校门口有风，他被吹了一下头发，碎发贴在脸侧。",
                "他没拨开，我也没提醒。",
                "\u201c你以后想考哪个大学？\u201d他忽然问。",
                "我摇头：\u201c还没想好。\u201d",
                "\u201c那我们一起努力。\u201d他说，\u201c考同一个大学。\u201d",
                "我愣住了。",
                "他移开视线，声音轻了些：\u201c开玩笑的。\u201d",
                "但他的耳朵红得很明显。",
                "我假装在看路边的小卖部。",
                "其实那一秒钟我心跳快得像打鼓。"
            ),
            sentenceImages = listOf(
                Img.baizi("白子_072_电影院_对视_极近侧脸.jpg"),
                Img.misc("杂项_116_走廊白天_纵深.jpg"),
                Img.baizi("白子_092_走廊_背影_中景走向尽头.jpg"),
                Img.baizi("白子_077_图书馆_看纸条_递向镜头.jpg"),
                Img.baizi("白子_077_图书馆_看纸条_递向镜头.jpg"),
                Img.baizi("白子_079_图书馆_看纸条_折好收起.jpg"),
                Img.baizi("白子_079_图书馆_看纸条_折好收起.jpg"),
                Img.baizi("教室_白子_对视_愣住.jpg"),
                Img.baizi("白子_082_走廊_并排走_窗格光影.jpg"),
                Img.baizi("白子_083_走廊_并排走_背影走远.jpg"),
                Img.baizi("白子_083_走廊_并排走_背影走远.jpg"),
                Img.baizi("白子_081_走廊_并排走_外侧说话.jpg"),
                Img.baizi("白子_087_教室_写字_橡皮擦改.jpg"),
                Img.misc("杂项_080_小卖部_傍晚.jpg"),
                Img.baizi("白子_101_校门口_樱花低头_白天.jpg")
            ),
            nextId = "BAI_S19"
        ))

        // ════════════════════════════════════════════
        // 第19章 周末 · 看电影
        // ════════════════════════════════════════════
        add(StoryNode("BAI_S19", "白子线 · 周末",
            imagePath = Img.misc("杂项_067_图书馆_黄昏暖光.jpg"),
            sentences = listOf(
                "周末，白子约我去看电影。",
                "他发消息给我：\u201c有空吗？\u201d",
                "我秒回：\u201c有。\u201d",
                "发完才觉得自己是不是太急了。",
                "我们去了电影院，他买了两张恐怖片的票。",
                "\u201c你怕吗？\u201d他问我。",
                "\u201c不怕。\u201d",
                "\u201c那我怕。\u201d",
                "他说完，没动。",
                "我以为他要说什么。",
                "他的手忽然牵住了我的。",
                "他的手很凉，指尖却烫。",
                "我僵了一下，没抽回来。",
                "他也没松。",
                "电影院里很黑，只有银幕的光。",
                "我没心思看电影。",
                "他也没看。",
                "我们的手一直没松开。"
            ),
            sentenceImages = listOf(
                Img.misc("杂项_109_手机_锁屏弹窗.jpg"),
                Img.misc("杂项_110_手机_黑屏放桌.jpg"),
                Img.misc("杂项_109_手机_锁屏弹窗.jpg"),
                Img.misc("杂项_120_晚自习_台灯暖光.jpg"),
                Img.baizi("白子_087_教室_写字_橡皮擦改.jpg"),
                Img.baizi("白子_088_图书馆_看纸条二_近景.jpg"),
                Img.baizi("白子_088_图书馆_看纸条二_近景.jpg"),
                Img.baizi("白子_091_图书馆_看纸条二_侧脸近景.jpg"),
                Img.baizi("白子_091_图书馆_看纸条二_侧脸近景.jpg"),
                Img.baizi("白子_097_教学楼走廊_等_窗边抱书低头.jpg"),
                Img.baizi("白子_097_教学楼走廊_等_窗边抱书低头.jpg"),
                Img.baizi("白子_102_校门口_樱花低头_黄昏.jpg"),
                Img.baizi("白子_102_校门口_樱花低头_黄昏.jpg"),
                Img.baizi("白子_108_教室_写作业A_侧光近景.jpg"),
                Img.baizi("白子_108_教室_写作业A_侧光近景.jpg"),
                Img.baizi("白子_112_教室_写作业C_过肩红笔标注.jpg"),
                Img.baizi("白子_112_教室_写作业C_过肩红笔标注.jpg"),
                Img.baizi("白子_065_电影院_牵手_双手靠近.jpg")
            ),
            nextId = "S20"
        ))

    }


    /**
     * Only option A at S20 enters the romance path, while B and C share the target S23, so both
     * refusals lead to the same scene. S21_LOVE has a single line of text and no options. It moves
     * on through nextId to TAN_S21, which is built in buildTankEnding.
     */
    private fun buildFork3() {
        // S20 手机消息
        add(StoryNode(
            "S20", "S20 · 告白前夜", Img.misc("手机_特写_手持聊天界面.jpg"),
            listOf("晚上，我收到一条消息。", "“明天有空吗？我有话跟你说。”", "我盯着屏幕看了很久，心跳有点快。"),
            listOf(Img.misc("手机_特写_手持聊天界面.jpg"), Img.misc("杂项_120_晚自习_台灯暖光.jpg"), Img.misc("杂项_119_晚自习_全灯亮.jpg")),
            listOf(
                StoryOption("A. 回复“有空”", "S21_LOVE"),
                StoryOption("B. 回复“明天有事”", "S23"),
                StoryOption("C. 盯着屏幕发呆，没回", "S23")
            )))

        // S21 告白，转入坦克线
        add(StoryNode(
            "S21_LOVE", "S21 · 告白", Img.misc("教室白天_空镜_过道纵深_下午光.jpg"),
            listOf("……"),
            nextId = "TAN_S21"))
    }

    /* ============================================================
     * 坦克表白支线，从 TAN_S21 起
     * ============================================================ */

    private fun buildTankEnding() {
        // TAN_S21 坦克告白
        add(StoryNode(
            "TAN_S21", "坦克线 · 告白",
            Img.tank("教室_坦克_递物_递面包.jpg"),
            listOf(
                "第二天，坦克约我去游乐园。",
                "我们坐完过山车，他忽然停下来。",
                "“我有话跟你说。”",
                "“我喜欢你。”他说，“很久了。”",
                "我愣了一下。",
                "他嘿嘿笑了两声，耳朵有点红。",
                "“你不用现在回答我。”他说，“我可以等。”"
            ),
            listOf(
                Img.tank("坦克_033_游乐园_旋转木马_笑.jpg"),
                Img.tank("坦克_035_游乐园_举冰淇淋_大笑.jpg"),
                Img.tank("教室_坦克_递物_递面包.jpg"),
                Img.tank("教室_坦克_递笔特写.jpg"),
                Img.tank("教室_坦克_递笔特写.jpg"),
                Img.tank("坦克_009_操场_笑_眯眼笑.jpg"),
                Img.tank("坦克_034_游乐园_过山车_兴奋大喊.jpg")
            ),
            listOf(
                StoryOption("A. 说“我也喜欢你”", "TAN_S22"),
                StoryOption("B. 低头没说话", "TAN_S22b")
            )
        ))
        // TAN_S22 is flagged isEnding and given an endingTitle, yet it still carries one option
        // that points back to S25. That gives the happy ending a replay path. Its six text lines
        // and six images are lists of equal length, as in TAN_S21 with seven of each.
        add(StoryNode(
            "TAN_S22", "坦克线 · HE",
            Img.tank("坦克_056_校门口_伸手握手_黄昏.jpg"),
            listOf("我看着他，忽然笑了。", "“我也喜欢你。”", "他愣了一下，然后笑了。", "“那我们现在算是在一起了？”", "我点头。", "他嘿嘿笑了两声，抓着我的手不放。"),
            listOf(
                Img.tank("教室门口_坦克_招手.jpg"),
                Img.tank("坦克_001_操场_打球_运球.jpg"),
                Img.tank("坦克_008_操场_笑_捂嘴偷笑.jpg"),
                Img.tank("坦克_007_操场_笑_露齿大笑.jpg"),
                Img.tank("坦克_030_操场_运动_运球推进.jpg"),
                Img.tank("坦克_056_校门口_伸手握手_黄昏.jpg")
            ),
            listOf(
                // 坦克 HE 后可回到 S25
                StoryOption("再走一遍（解锁真结局）", "S25")
            ),
            isEnding = true,
            endingTitle = "坦克 HE"
        ))
        // Choosing B at TAN_S21 reaches this ending. Unlike TAN_S22, it passes no option list, so
        // it offers no link back to S25.
        add(StoryNode(
            "TAN_S22b", "坦克线 · NE",
            Img.tank("坦克_051_教室_嘟嘴_低落.jpg"),
            listOf(
                "我低头没说话。",
                "他等了一会儿，声音有点轻：“没事，我懂。”",
                "“我可以等你慢慢想。”",
                "他笑了笑，还是那个笑法。",
                "“那……还是兄弟？”",
                "我点头。",
                "他说：“行，兄弟就兄弟。”",
                "可我们走回校门口的时候，他忽然说了一句。",
                "“我可能会等很久。”",
                "声音太轻了，我没听清。"
            ),
            listOf(
                Img.tank("坦克_051_教室_嘟嘴_低落.jpg"),
                Img.tank("坦克_036_教室_趴桌睡_侧脸熟睡.jpg"),
                Img.tank("坦克_045_道路_并肩走_林荫道.jpg"),
                Img.tank("坦克_001_操场_打球_运球.jpg"),
                Img.tank("坦克_008_操场_笑_捂嘴偷笑.jpg"),
                Img.tank("坦克_007_操场_笑_露齿大笑.jpg"),
                Img.tank("坦克_044_道路_并排走_搭书包带笑.jpg"),
                Img.tank("坦克_030_操场_运动_运球推进.jpg"),
                Img.tank("坦克_054_道路_背对走远_黄昏.jpg"),
                Img.tank("坦克_024_校门口_递冰棍_黄昏.jpg"),
                Img.tank("坦克_047_教室_微笑_正面温和.jpg")
            ),
            isEnding = true,
            endingTitle = "坦克 NE · 还是兄弟"
        ))
    }


    // Builds the Bai route's confession scene and its two endings.
    private fun buildBaiEnding() {
        // S21 — 白子·第二天（约图书馆）
        add(StoryNode("BAI_S21", "白子线 · 告白",
            Img.baizi("白子_115_图书馆_写字02_暖台灯.jpg"),
            listOf(
                "第二天，白子约我去图书馆。",
                "我没多问。",
                "我们坐在角落的位置。",
                "他一直在翻书，但翻得很慢。",
                "一页看了十分钟，没动。",
                "我假装在看自己的书。",
                "其实什么都没看进去。",
                "他忽然停下来。",
                "“我有话跟你说。”",
                "我看着他。心跳快得像打鼓。",
                "他眼睛没躲，但声音比平时低：\u201c我喜欢你。\u201d",
                "我愣住了。",
                "“……很久了。”他补了一句。",
                "他耳朵红透了。手指在书页边角捏出了一个褶。",
                "我心里那根弦松了一下。",
                "“你不用现在回答我。”他说，声音轻得快听不见，\u201c我可以等。\u201d",
                "他低下头，看着书，但书页已经被他捏皱了。"
            ),
            listOf(
                Img.misc("杂项_093_图书馆黄昏_书架.jpg"),
                Img.baizi("白子_095_教学楼走廊_等_靠墙抱书.jpg"),
                Img.misc("杂项_072_图书馆_门口视角.jpg"),
                Img.baizi("白子_115_图书馆_写字02_暖台灯.jpg"),
                Img.baizi("图书馆_白子_写字_停笔思考.jpg"),
                Img.baizi("图书馆_白子_写字_停笔思考.jpg"),
                Img.baizi("图书馆_白子_写字_握笔书写.jpg"),
                Img.baizi("白子_076_图书馆_看纸条_嘴角上扬.jpg"),
                Img.baizi("白子_046_图书馆_写字_压书书写.jpg"),
                Img.baizi("图书馆_白子_写字_握笔书写.jpg"),
                Img.baizi("图书馆_白子_写字_黄昏伏案.jpg"),
                Img.baizi("图书馆_白子_写字_黄昏伏案.jpg"),
                Img.baizi("图书馆_白子_看纸条_展开纸条.jpg"),
                Img.baizi("图书馆_白子_看纸条_展开纸条.jpg"),
                Img.baizi("教学楼走廊_白子_等_靠墙抱书.jpg"),
                Img.baizi("教学楼走廊_白子_等_靠墙抱书.jpg"),
                Img.baizi("白子_075_图书馆_看纸条_展开纸条.jpg")
            ),
            listOf(
                StoryOption("A. 说“我也喜欢你”", "BAI_S22"),
                StoryOption("B. 低头没说话", "BAI_S22b")
            )))

        // S22 — 剧情结束
        add(StoryNode("BAI_S22", "白子线 · HE",
            Img.baizi("教室_白子_写作业_停笔抬头.jpg"),
            listOf(
                "我看着他，忽然笑了。",
                "“我也喜欢你。”",
                "他愣住了。",
                "我没移开视线。",
                "然后他也笑了。",
                "很小的笑。嘴角动了一下。",
                "“那我们现在算是在一起了？”",
                "我点头。",
                "他没说话。",
                "他的手伸过来，牵住了我的。",
                "还是电影院那次的那种握法。",
                "指尖有点烫。",
                "我们走出图书馆。",
                "校门口的风吹过来，他碎发又贴在脸侧。",
                "他没拨开，我顺手替他拨了。",
                "他耳朵又红了。",
                "我假装什么都没发生。",
                "其实心里乐开了花。"
            ),
            listOf(
                Img.baizi("白子_104_校门口_黄昏牵手_并肩.jpg"),
                Img.baizi("教室_白子_出成绩破功_惊喜.jpg"),
                Img.baizi("白子_001_教室_耳朵红_低头看桌.jpg"),
                Img.baizi("白子_002_教室_耳朵红_侧脸偷看.jpg"),
                Img.baizi("白子_076_图书馆_看纸条_嘴角上扬.jpg"),
                Img.baizi("教室_白子_对视_侧头看来.jpg"),
                Img.baizi("白子_017_教室_对视_抬头直视.jpg"),
                Img.baizi("白子_080_走廊_并排走_前景肩膀.jpg"),
                Img.baizi("白子_001_教室_耳朵红_低头看桌.jpg"),
                Img.baizi("白子_066_电影院_牵手_指尖相碰.jpg"),
                Img.baizi("白子_066_电影院_牵手_指尖相碰.jpg"),
                Img.baizi("白子_065_电影院_牵手_双手靠近.jpg"),
                Img.misc("杂项_072_图书馆_门口视角.jpg"),
                Img.baizi("白子_101_校门口_樱花低头_白天.jpg"),
                Img.baizi("教室_白子_对视_扶镜抬眼.jpg"),
                Img.baizi("白子_002_教室_耳朵红_侧脸偷看.jpg"),
                Img.baizi("白子_044_图书馆_写字_握笔手部特写.jpg"),
                Img.baizi("白子_104_校门口_黄昏牵手_并肩.jpg")
            ),
            listOf(StoryOption("再走一遍（解锁真结局）", "S25")),
            endingTitle = "白子 HE",
            isEnding = true))

        // S22b — 白子 NE（不了了之）
        add(StoryNode("BAI_S22b", "白子线 · NE",
            Img.baizi("白子_030_校门口_黄昏_站立等人.jpg"),
            listOf(
                "我低头没说话。",
                "他等了一会儿。",
                "图书馆的空调嗡嗡响。",
                "“……没事。”他的声音很轻。",
                "“我可以等你慢慢想。”",
                "他推了推眼镜。",
                "“那……还是同学？”",
                "我点头。",
                "“行。”他说。声音和平时一样。",
                "他拿起书包走了。",
                "走到图书馆门口，他停了一下。",
                "没回头。",
                "“明天见。”",
                "门关上了。",
                "我在原位坐了很久。",
                "他刚才坐的位置上，书页边角被捏出了褶。"
            ),
            listOf(
                Img.baizi("白子_042_图书馆_写字_低头书写.jpg"),
                Img.misc("杂项_093_图书馆黄昏_书架.jpg"),
                Img.misc("杂项_063_图书馆_阅览长桌.jpg"),
                Img.baizi("白子_046_图书馆_写字_压书书写.jpg"),
                Img.baizi("白子_044_图书馆_写字_握笔手部特写.jpg"),
                Img.baizi("白子_017_教室_对视_抬头直视.jpg"),
                Img.baizi("白子_084_教室_写字_低头写.jpg"),
                Img.baizi("白子_051_教室_脸红低头_深低头.jpg"),
                Img.baizi("白子_042_图书馆_写字_低头书写.jpg"),
                Img.baizi("白子_095_教学楼走廊_等_靠墙抱书.jpg"),
                Img.baizi("白子_081_走廊_并排走_外侧说话.jpg"),
                Img.baizi("白子_080_走廊_并排走_前景肩膀.jpg"),
                Img.baizi("白子_030_校门口_黄昏_站立等人.jpg"),
                Img.misc("杂项_063_图书馆_阅览长桌.jpg"),
                Img.misc("杂项_067_图书馆_黄昏暖光.jpg"),
                Img.baizi("白子_075_图书馆_看纸条_展开纸条.jpg")
            ),
            isEnding = true,
            endingTitle = "白子 NE · 不了了之"))
    }


    /**
     * Registers the S23 ending. It has no options and no next id, so the story stops at this node.
     */
    private fun buildBE() {
        val bg = Img.misc("杂项_108_手机_聊天界面.jpg")

        // Four images sit alongside four text lines. The two lists are passed separately, and
        // nothing here checks that their lengths match.
        val rotation = listOf(
            Img.misc("杂项_108_手机_聊天界面.jpg"),
            Img.misc("杂项_110_手机_黑屏放桌.jpg"),
            Img.misc("杂项_116_走廊白天_纵深.jpg"),
            Img.misc("杂项_117_走廊白天_储物柜.jpg"),
        )

        val texts = listOf(
            "我回复：“明天有事。”",
            "他没再发消息。",
            "第二天，我在学校看见他，他冲我点了点头，算是打招呼。",
            "然后转身走了。"
        )

        add(StoryNode(
            id = "S23", title = "S23 · BE",
            imagePath = bg,
            sentences = texts,
            sentenceImages = rotation,
            isEnding = true, endingTitle = "BE · 一个人也挺好"
        ))
    }

    /**
     * Registers the S24 ending, built only from Img.tangwang images. Eight rotation images go with
     * seven text lines.
     */
    private fun buildCaiEnding() {
        val bg = Img.tangwang("唐王_028_网吧_开黑_兴奋握拳.jpg")

        val rotation = listOf(
            Img.tangwang("唐王_028_网吧_开黑_兴奋握拳.jpg"),
            Img.tangwang("唐王_012_网吧_打游戏_兴奋举手.jpg"),
            Img.tangwang("唐王_052_教室_微笑_内敛24.jpg"),
            Img.tangwang("唐王_023_走廊_走_招手.jpg"),
            Img.tangwang("唐王_033_教室_睡觉_趴桌睡.jpg"),
            Img.tangwang("唐王_046_教室_微笑_温和22.jpg"),
            Img.tangwang("唐王_048_教室_大笑_侧身16.jpg"),
            Img.tangwang("唐王_035_走廊_握手_伸手.jpg"),
        )

        val texts = listOf(
            "毕业后，我和唐王一起去了网吧。",
            "他开了一台机子，我坐在他旁边。",
            "“你还记得我们第一次打游戏吗？”",
            "我点头。",
            "“那时候你什么都不会。”他说，“现在比我厉害了。”",
            "我笑了：“都是你教得好。”",
            "他嘿嘿笑了两声，说：“走，请你吃冰棍。”"
        )

        add(StoryNode(
            id = "S24", title = "S24 · 彩蛋结局",
            imagePath = bg,
            sentences = texts,
            sentenceImages = rotation,
            isEnding = true, endingTitle = "唐王彩蛋"
        ))
    }

    /**
     * Registers the chain S25 → S26 → S27, which ends at the S27 ending. All three nodes are added
     * in one call, so every id the chain points to is present once this runs.
     */
    private fun buildTrueEnding() {
        val bg = Img.misc("教室白天_空镜_黑板方向_阴天.jpg")

        val rotation1 = listOf(
            Img.misc("杂项_037_教室全景_黄昏.jpg"),
            Img.misc("杂项_018_教室白天_角落卫生角.jpg"),
            Img.misc("教室白天_空镜_前排特写_暖调午后.jpg"),
            Img.misc("杂项_018_教室白天_角落卫生角.jpg"),
            Img.misc("走廊白天_空镜_储物柜.jpg"),
            Img.misc("杂项_123_剩三人_夕阳斜照.jpg"),
            Img.misc("杂项_037_教室全景_黄昏.jpg"),
            Img.tangwang("唐王_037_走廊_回头_回头笑.jpg"),
            Img.tangwang("唐王_046_教室_微笑_温和22.jpg"),
            Img.tangwang("唐王_048_教室_大笑_侧身16.jpg"),
            Img.tangwang("唐王_045_教室_伸舌头_鬼脸.jpg"),
        )

        val texts1 = listOf(
            "二周目，我回到开学第一天。",
            "班主任让我自我介绍。我站在讲台上，手心出汗。",
            "“我叫……，请多关照。”",
            "底下的人抬头看了一眼，又低下头去。",
            "教室里很吵，没人接话。",
            "老师指了指最后一排靠窗的空位：“你坐那儿。”",
            "我走过去，放下书包。书包是新的，还有点硬。",
            "前桌回过头看了我一眼。",
            "男生，头发有点翘，笑起来眼睛弯弯的。",
            "“我叫唐王。”他说，“以后坐我后面，我罩着你。”",
            "我还没说话，他已经转回去，跟同桌抢半块橡皮去了。",
        )

        // S25 has no options and moves on through nextId to S26, which is added just below.
        add(StoryNode(
            id = "S25", title = "S25 · 二周目",
            imagePath = bg, sentenceImages = rotation1, sentences = texts1,
            nextId = "S26"
        ))

        val bg2 = Img.misc("教室白天_空镜_过道高俯_斜阳光束.jpg")
        val rotation2 = listOf(
            Img.misc("杂项_038_教室全景_清晨.jpg"),
            Img.misc("杂项_003_教室白天_过道透视.jpg"),
            Img.misc("杂项_122_剩三人_稀疏桌椅.jpg"),
            Img.misc("杂项_004_教室白天_前排向后视角.jpg"),
        )
        val texts2 = listOf(
            "二周目第二天，我走进教室。",
            "班主任说：“你昨天坐的位置有人了，自己挑个空位坐吧。”",
            "教室里还有三个空位。",
            "这一次，我知道该坐哪儿了。",
        )
        // All three choices lead to the same S27, so picking A, B or C changes no later node.
        val options2 = listOf(
            StoryOption("A. 坐那个还在睡觉的男生旁边。", "S27"),
            StoryOption("B. 坐那个在写作业的男生旁边。", "S27"),
            StoryOption("C. 还是最后一排角落。", "S27")
        )

        add(StoryNode(
            id = "S26", title = "S26 · 选座位",
            imagePath = bg2, sentenceImages = rotation2,
            sentences = texts2,
            options = options2
        ))

        val bg3 = Img.misc("杂项_036_教室全景_中焦.jpg")
        val rotation3 = listOf(
            Img.misc("教室白天_空镜_讲台侧方_窗帘光.jpg"),
            Img.misc("杂项_004_教室白天_前排向后视角.jpg"),
            Img.misc("杂项_122_剩三人_稀疏桌椅.jpg"),
            Img.misc("杂项_003_教室白天_过道透视.jpg"),
            Img.misc("杂项_130_天台_开阔远景.jpg"),
            Img.misc("杂项_036_教室全景_中焦.jpg"),
            Img.misc("杂项_130_天台_开阔远景.jpg"),
        )
        // The slash-separated lines cover two seat choices in one text, because every option in
        // S26 leads to this same node.
        val texts3 = listOf(
            "我选了坦克旁边/白子旁边。",
            "他好像刚睡醒/在写作业，看见我坐下，点了点头。",
            "“你坐这儿啊。”他说，“那以后就是同桌了。”",
            "我笑了。",
            "这次，我知道怎么让他喜欢上我了。",
        )

        add(StoryNode(
            id = "S27", title = "S27 · 真结局",
            imagePath = bg3, sentenceImages = rotation3, sentences = texts3,
            isEnding = true, endingTitle = "真结局"
        ))
    }

    /**
     * Stores the node under node.id. Adding a node with an id that already exists silently
     * replaces the earlier node.
     */
    private fun add(node: StoryNode) { nodes[node.id] = node }

    /**
     * Returns the node with id S1 if it exists. Otherwise it falls back to the first node in
     * insertion order, and it returns null only when the map is empty. For example, if only the
     * three true-ending nodes were added, it returns S25.
     */
    fun startNode(): StoryNode? = nodes["S1"] ?: nodes.values.firstOrNull()
}
