/*
 * Registers the tank-line story chapters 14 to 19 through add, building each StoryNode from an id,
 * a title, a cover image, the lines of narration and a list of images, plus the id of the node
 * that follows. The nodes form a chain in which every node names its successor by id string, so an
 * id must match its target exactly for the chain to connect. Chapter 16 has no next id and
 * branches instead through an exam mini-game into a win node and a lose node. Both branches lead
 * back to TAN_S17. The chain leaves this line at TAN_S19, whose next id is S20. Every node here
 * gives exactly as many images as it has narration lines: for example, TAN_S14 has 8 of each and
 * TAN_S18 has 11 of each. A line added or removed in one list therefore needs a matching change in
 * the other to keep the counts equal.
 */
package com.zalvebex.mod

// This file is an excerpt of the StoryDatabase class. It shows one part of the class,
// which builds the story nodes for the tank line from chapter 14 to chapter 19.
// Member used here, declared in other parts of the class:
//   private fun add(node: StoryNode)
class StoryDatabase {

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
        ), next = "TAN_S15"))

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
        ), next = "TAN_S16"))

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
        ), miniGame = MiniGameType.EXAM, miniGameWinNext = "TAN_S16w", miniGameLoseNext = "TAN_S16l"))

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
        ), next = "TAN_S17"))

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
        ), next = "TAN_S17"))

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
        ), next = "TAN_S18"))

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
        ), next = "TAN_S19"),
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
        ), next = "S20"))
    }
}
