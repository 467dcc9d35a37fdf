package com.zalvebex.mod

/**
 * As a Kotlin object, StoryDatabase is a single shared instance, and buildFork2 is private, so
 * only code inside this object can call it.
 */
object StoryDatabase {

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
            nextNodeId = "S23"
        ))
    }

}
