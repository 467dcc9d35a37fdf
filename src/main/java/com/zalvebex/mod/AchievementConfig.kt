/*
 * Defines the fixed catalogue of achievements, each pairing a unique id with display text and, for
 * some, the story node id that earns it.
 */
package com.zalvebex.mod

/**
 * Being an object, the list is built once on first access and shared by every reader.
 */
object AchievementConfig {
    /**
     * The list holds 25 entries, which matches the count in the last entry's description. Its
     * seven ending_ ids line up with the seven endings that all_endings names. Entries with a
     * triggerNodeId link to a single story node, for example first_day to S1. Entries without one
     * have no node link, so they cannot be unlocked by reaching a node.
     */
    val achievements = listOf(
        Achievement("first_day", "第一天", "踏入新学校的第一天", triggerNodeId = "S1"),
        Achievement("got_soda", "第一瓶汽水", "收到坦克的汽水", triggerNodeId = "S2"),
        Achievement("seat_chosen", "同桌是你", "选定了座位", triggerNodeId = "S6"),
        Achievement("lunch_together", "一起吃饭", "第一次和人去食堂", triggerNodeId = "TAN_S8"),
        Achievement("library_date", "图书馆之约", "在图书馆遇见他", triggerNodeId = "BAI_S12"),
        Achievement("exam_top10", "全班第十", "月考进入前十", triggerNodeId = "TAN_S17"),
        Achievement("message_received", "那条消息", "收到了告白消息", triggerNodeId = "S20"),
        Achievement("ending_tank_he", "坦克 HE", "和坦克在一起了", triggerNodeId = "TAN_S22"),
        Achievement("ending_tank_ne", "坦克 NE", "和坦克还是兄弟", triggerNodeId = "TAN_S22b"),
        Achievement("ending_baizi_he", "白子 HE", "和白子在一起了", triggerNodeId = "BAI_S22"),
        Achievement("ending_baizi_ne", "白子 NE", "和白子不了了之", triggerNodeId = "BAI_S22b"),
        Achievement("ending_be", "BE", "一个人也挺好", triggerNodeId = "S23"),
        Achievement("ending_cai", "唐王彩蛋", "和唐王最好的朋友", triggerNodeId = "S24"),
        Achievement("ending_true", "真结局", "二周目通关", triggerNodeId = "S27"),
        Achievement("tank_lover", "坦克派", "走完了坦克线全部节点"),
        Achievement("baizi_lover", "白子派", "走完了白子线全部节点"),
        Achievement("tangwang_bro", "唐王知己", "走完了彩蛋线全部节点"),
        Achievement("solo_player", "独行侠", "选择了最后一排角落"),
        Achievement("skip_master", "跳过大师", "用了跳过模式通关"),
        Achievement("auto_pilot", "自动模式", "全程自动模式通关"),
        Achievement("minigame_champion", "小游戏王者", "3 个小游戏全赢"),
        Achievement("half_bread", "一人一半", "把面包分给坦克", triggerNodeId = "TAN_S11a"),
        Achievement("all_endings", "全结局收集", "解锁所有 7 个结局"),
        Achievement("all_lines", "三线全通", "坦克/白子/彩蛋线各通关一次"),
        Achievement("true_collector", "完美通关", "解锁全部 25 个成就")
    )
}
