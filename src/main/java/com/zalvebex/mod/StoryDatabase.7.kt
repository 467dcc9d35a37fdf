/*
 * Builds the Bai route's final scenes as data: a confession node whose two choices lead to a happy
 * ending and a quiet ending. Each node goes to add with an id, a title, a headline image, its
 * lines of text, one image per line and its choices. Choices point to other nodes only by id
 * strings, so renaming an id means changing every option that targets it. Both endings set an
 * endTag and isHiddenEnding = true. The happy ending keeps a single option leading to S25, while
 * the quiet ending passes no option list at all.
 */
package com.zalvebex.mod

/**
 * In every node the text list and the image list have the same length: 17 each in BAI_S21, 18 in
 * BAI_S22 and 16 in BAI_S22b. This pairs the n-th image with the n-th line, so adding or removing
 * a line without its image shifts every later pairing. Some images repeat back to back, such as
 * the two 停笔思考 entries in BAI_S21, so the same picture stays up across two lines. BAI_S21 and
 * BAI_S22b also reuse their headline image inside the per-line list. BAI_S22 and BAI_S22b pass
 * endTag and isHiddenEnding in opposite orders, and because Kotlin named arguments are used, the
 * order makes no difference.
 */
object StoryDatabase {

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
            endTag = "白子 HE",
            isHiddenEnding = true))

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
            isHiddenEnding = true,
            endTag = "白子 NE · 不了了之"))
    }

}
