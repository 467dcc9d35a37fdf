/*
 * Defines chapters 14 to 19 of the Bai Zi story as linked StoryNode values, each passed to add
 * with an id, a title, a header image, ordered paragraphs and a matching images list. Nodes refer
 * to each other only by id strings, so the chapter order comes from the next, nextWin and nextLose
 * fields rather than from the order of the add calls. The path runs straight from BAI_S14 through
 * BAI_S15 to BAI_S16. There the EXAM mini-game picks either BAI_S16w or BAI_S16l. Both of those
 * rejoin at BAI_S17, which leads on through BAI_S18 and BAI_S19 to the id S20.
 */
package com.zalvebex.mod

/**
 * Ids here are plain strings that are checked nowhere in this function, so renaming a node means
 * changing every field that names it. For example, BAI_S17 is named by both BAI_S16w and BAI_S16l.
 * In every node, the images list has as many entries as paragraphs: BAI_S14 has 15 of each,
 * BAI_S16 has 6 and BAI_S19 has 18. Keep the two lists the same length when adding or removing
 * lines. Only BAI_S16 sets miniGame and uses nextWin and nextLose in place of next.
 */
class StoryDatabase {

    // Builds the Bai Zi story line, chapters 14 to 19.
    private fun buildBaiLine14_19() {
        // ════════════════════════════════════════════
        // 第14章 放学后 · 白子去图书馆
        // [仅剧情] → 14→15→16
        // ════════════════════════════════════════════
        add(StoryNode("BAI_S14", "白子线 · 放学后图书馆",
            header = Img.misc("杂项_069_图书馆_书架特写.jpg"),
            paragraphs = listOf(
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
            images = listOf(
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
            next = "BAI_S15"
        ))

        // ════════════════════════════════════════════
        // 第15章 月考前一天 · 纸条（纯剧情）
        // [仅剧情] → 15→16
        // ════════════════════════════════════════════
        add(StoryNode("BAI_S15", "白子线 · 月考前一天",
            header = Img.baizi("白子_085_教室_写字_停笔抬头.jpg"),
            paragraphs = listOf(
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
            images = listOf(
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
            next = "BAI_S16"
        ))

        // ════════════════════════════════════════════
        // 第16章 月考当天
        // [考试] → S16w / S16l
        // ════════════════════════════════════════════
        add(StoryNode("BAI_S16", "白子线 · 月考当天",
            header = Img.baizi("白子_022_教室_对视_认真注视.jpg"),
            paragraphs = listOf(
                "月考当天，我拿到试卷，发现很多题都是白子划过的重点。",
                "我很快就写完了。",
                "交卷的时候，白子冲我点了点头。",
                "\u201c考得怎么样？\u201d",
                "\u201c应该不错。\u201d",
                "他笑了：\u201c肯定不错。\u201d"
            ),
            images = listOf(
                Img.misc("杂项_071_图书馆_角落座位.jpg"),
                Img.baizi("白子_058_教室_脸红低头_绞校服下摆.jpg"),
                Img.baizi("白子_060_图书馆_书桌特写_笔尖微距.jpg"),
                Img.baizi("白子_084_教室_写字_低头写.jpg"),
                Img.baizi("白子_003_教室_耳朵红_惊觉抬头.jpg"),
                Img.baizi("白子_060_图书馆_书桌特写_笔尖微距.jpg")
            ),
            miniGame = MiniGameType.EXAM,
            nextWin = "BAI_S16w",
            nextLose = "BAI_S16l"
        ))

        // ════════════════════════════════════════════
        // 第16.1章 月考胜利 · 请吃蛋糕
        // ════════════════════════════════════════════
        add(StoryNode("BAI_S16w", "白子线 · 月考赢了",
            header = Img.baizi("白子_110_教室_考好难得笑.jpg"),
            paragraphs = listOf(
                "出考场的时候，白子站在门口等我。",
                "\u201c考得怎么样？\u201d",
                "\u201c还行，应该前十。\u201d",
                "他难得笑了一下：\u201c晚上请你吃蛋糕。\u201d"
            ),
            images = listOf(
                Img.baizi("白子_062_图书馆_书桌特写_双手翻书页.jpg"),
                Img.baizi("白子_110_教室_考好难得笑.jpg"),
                Img.baizi("白子_062_图书馆_书桌特写_双手翻书页.jpg"),
                Img.baizi("白子_021_教室_对视_浅浅微笑.jpg")
            ),
            next = "BAI_S17"
        ))

        // ════════════════════════════════════════════
        // 第16.2章 月考失败 · 送水
        // ════════════════════════════════════════════
        add(StoryNode("BAI_S16l", "白子线 · 月考没考好",
            header = Img.baizi("白子_064_图书馆_书桌特写_笔本水杯空镜.jpg"),
            paragraphs = listOf(
                "出考场的时候，我脸都白了。",
                "白子没问我考得怎么样，只是安静地递了瓶水过来。",
                "我接过水，没说话。",
                "过了一会儿，他开口：\u201c今晚好好休息，明天再学。\u201d",
                "\u201c嗯。\u201d"
            ),
            images = listOf(
                Img.misc("杂项_017_教室白天_空桌椅特写.jpg"),
                Img.baizi("白子_109_教室_考砸递水.jpg"),
                Img.baizi("白子_051_教室_脸红低头_深低头.jpg"),
                Img.baizi("白子_064_图书馆_书桌特写_笔本水杯空镜.jpg"),
                Img.baizi("白子_109_教室_考砸递水.jpg")
            ),
            next = "BAI_S17"
        ))

        // ════════════════════════════════════════════
        // 第17章 月考成绩
        // [仅剧情] → 17→18
        // ════════════════════════════════════════════
        add(StoryNode("BAI_S17", "白子线 · 月考成绩",
            header = Img.baizi("白子_067_电影院_牵手_手指搭上.jpg"),
            paragraphs = listOf(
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
            images = listOf(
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
            next = "BAI_S18"
        ))

        // ════════════════════════════════════════════
        // 第18章 放学路上
        // [仅剧情] → 18→19
        // ════════════════════════════════════════════
        add(StoryNode("BAI_S18", "白子线 · 放学路上",
            header = Img.baizi("白子_072_电影院_对视_极近侧脸.jpg"),
            paragraphs = listOf(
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
            images = listOf(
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
            next = "BAI_S19"
        ))

        // ════════════════════════════════════════════
        // 第19章 周末 · 看电影
        // ════════════════════════════════════════════
        add(StoryNode("BAI_S19", "白子线 · 周末",
            header = Img.misc("杂项_067_图书馆_黄昏暖光.jpg"),
            paragraphs = listOf(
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
            images = listOf(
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
            next = "S20"
        ))

    }

}
