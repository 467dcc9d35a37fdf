/*
 * Builds a fixed in-memory set of story nodes keyed by id and hands out the node where reading
 * starts. Each builder picks a background image, a rotation list of images and a list of text
 * lines, then registers a StoryNode through add, which writes into the shared nodes map. Nodes
 * point to each other only by id strings, through nextNodeId and option targets, so a link
 * resolves only if its target is also registered. startNode only reads the map, so the builders
 * must run before it can return a node.
 */
package com.zalvebex.mod

/**
 * Choice story database.
 */
object StoryDatabase {

    // ── Node registry ─────────────────────────────────────────────────────────
    private val nodes: MutableMap<String, StoryNode> = mutableMapOf()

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
            imageUrl = bg,
            texts = texts,
            images = rotation,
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
            imageUrl = bg,
            texts = texts,
            images = rotation,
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

        // S25 has no options and moves on through nextNodeId to S26, which is added just below.
        add(StoryNode(
            id = "S25", title = "S25 · 二周目",
            imageUrl = bg, images = rotation1, texts = texts1,
            nextNodeId = "S26"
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
            imageUrl = bg2, images = rotation2,
            texts = texts2,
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
            imageUrl = bg3, images = rotation3, texts = texts3,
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
