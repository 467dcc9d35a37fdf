/*
 * Holds the story graph as a map from string ids to StoryNode, plus a second map kept as a
 * snapshot so the live map can be reset. The prologue builder defines a straight chain from S1 to
 * S5, where each node names its successor through nextNodeId. The fork builder defines S6, which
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
            bgResId = Img.misc("IMG_MISC_CLASS_DAY_002.png"),
            bodyLines = listOf(
                "开学第二天，我还是没记住班上人的脸。",
                "老师把我安排到最后一排，靠窗。",
                "坐下的时候，前排有两个人回头看了我一眼。",
                "一个笑得很大声，一个没笑，转回去了。",
            ),
            carouselRes = listOf(
                Img.misc("IMG_MISC_CLASS_DAY_002.png"),
                Img.misc("杂项_002_教室白天_侧全景.jpg"),
                Img.misc("杂项_002_教室白天_侧全景.jpg"),
                Img.misc("杂项_005_教室白天_后排向前视角.jpg"),
            ),
            nextNodeId = "S2",
        ))
        add(StoryNode(
            id = "S2", title = "S2 · 午饭",
            bgResId = Img.misc("杂项_001_教室白天_正全景.jpg"),
            bodyLines = listOf(
                "中午我趴在桌上，没去食堂。",
                "有人从外面回来，把一个面包放在我桌角。",
                "我抬头，只看见一个高个子男生的背影，走远了。",
                "面包还热着。",
            ),
            carouselRes = listOf(
                Img.misc("杂项_001_教室白天_正全景.jpg"),
                Img.misc("杂项_117_走廊白天_储物柜.jpg"),
                Img.tank("操场_坦克_打球_投篮出手.jpg"),
                Img.misc("杂项_005_教室白天_后排向前视角.jpg"),
            ),
            nextNodeId = "S3",
        ))
        add(StoryNode(
            id = "S3", title = "S3 · 放学",
            bgResId = Img.misc("教室白天_空镜_正面机位_晨光.jpg"),
            bodyLines = listOf(
                "放学时一个男生转过来，下巴搭在我椅背上。",
                "他话很多，我听了一半就去收拾书包了。",
                "走的时候他还在跟人抢东西，很大声。",
                "走廊里，有个瘦的男生坐在窗边写作业。",
                "我没叫他，他也没抬头。",
            ),
            carouselRes = listOf(
                Img.tangwang("唐王_001_教室_大笑_开怀露齿.jpg"),
                Img.tangwang("唐王_052_教室_微笑_内敛24.jpg"),
                Img.misc("杂项_006_教室白天_黑板前排特写.jpg"),
                Img.baizi("教室_白子_对视_愣住.jpg"),
                Img.baizi("教室_白子_写作业_停笔抬头.jpg"),
            ),
            nextNodeId = "S4",
        ))
        add(StoryNode(
            id = "S4", title = "S4 · 晚自习",
            bgResId = Img.misc("IMG_MISC_CLASS_NIGHT_002.png"),
            bodyLines = listOf(
                "晚自习，教室里很安静。",
                "我翻开数学书，发现今天的课没听懂。",
                "斜前方有个人，一直在写，笔没停过。",
                "灯光落在他桌上，他好像没注意到我。",
                "我低头，假装做题。",
            ),
            carouselRes = listOf(
                Img.misc("IMG_MISC_CLASS_NIGHT_002.png"),
                Img.misc("食堂_空镜_排队区.jpg"),
                Img.baizi("教室_白子_出成绩破功_惊喜.jpg"),
                Img.baizi("教室_白子_对视_侧头看来.jpg"),
                Img.misc("IMG_MISC_CLASS_DUSK_001.png"),
            ),
            nextNodeId = "S5",
        ))
        add(StoryNode(
            id = "S5", title = "S5 · 第二天",
            bgResId = Img.misc("教室白天_空镜_侧面机位_午光.jpg"),
            bodyLines = listOf(
                "第二天我到教室，教室空了大半。",
                "老师让我自己挑个空位坐。",
                "我站在门口，扫了一眼。",
                "还剩三个位置。",
            ),
            carouselRes = listOf(
                Img.misc("IMG_MISC_CLASS_DUSK_001.png"),
                Img.misc("教室白天_空镜_过道纵深_下午光.jpg"),
                Img.misc("杂项_006_教室白天_黑板前排特写.jpg"),
                Img.misc("杂项_007_教室白天_窗户光斜射.jpg"),
            ),
            nextNodeId = "S6",
        ))
    }

    /**
     * S6 leaves nextNodeId unset and branches instead. Each StoryOption pairs the label shown to
     * the player with the id of the node it leads to.
     */
    private fun buildFork1() {
        add(StoryNode(
            id = "S6", title = "S6 · 选座位",
            bgResId = Img.misc("剩三人_空镜_夕阳斜照.jpg"),
            bodyLines = listOf(
                "教室里还空着三个位置。",
                "一个靠着窗，桌上放着一袋面包。",
                "一个在中间，桌上很干净，只有一支笔。",
                "还有一个在角落，窗帘拉着，看不清。",
            ),
            carouselRes = listOf(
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

}
