/*
 * Builds the story nodes for the scene at S20 and for the tank romance branch, registering each
 * one through add. Nodes link to one another only through string ids, either in an option's target
 * or in nextId, so renaming an id means updating every option that points to it. The path runs
 * from S20 through S21_LOVE into TAN_S21. From there the player's choice lands on one of two
 * endings, TAN_S22 or TAN_S22b.
 */
package com.zalvebex.mod

// This file shows part 8 of 10 of the StoryDatabase class. This part builds the
// story nodes for the fork branch starting at S20 and for the tank (Tanke) ending
// branch, and adds them to the database through add(node).
//
// Members used here but declared in other parts:
//   private fun add(node: StoryNode)
object StoryDatabase {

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

}
