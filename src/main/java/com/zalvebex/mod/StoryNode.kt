/*
 * Immutable story node holding a title, an image and its sentences, plus the ways onward: options,
 * a next id, ending data, or mini-game win and lose ids.
 */
package com.zalvebex.mod

data class StoryNode(
    val id: String,
    val title: String,
    val imagePath: String,
    val sentences: List<String>,
    val sentenceImages: List<String> = emptyList(),     // 每句的配图
    val options: List<StoryOption> = emptyList(),
    val nextId: String? = null,
    val isEnding: Boolean = false,
    val endingTitle: String? = null,
    val pendingMiniGame: MiniGameType? = null,
    val miniGameWinId: String? = null,
    val miniGameLoseId: String? = null,
    val code: String? = null
)
