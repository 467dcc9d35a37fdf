/*
 * Plays a branching visual novel: it walks story nodes from StoryDatabase, reveals each node's
 * sentences one character at a time, and publishes everything the UI needs as one immutable
 * GameState in a StateFlow. enterNode is the hub: new game, resume from save, choices, mini-game
 * results and the auto and skip loops all lead into it, and it resets the sentence index, image
 * and choice list. Screen clicks and the auto and skip coroutines follow the same steps: finish
 * typing, go to the next sentence, reveal choices, then follow nextId. currentNode and the three
 * Job fields are mutable state shared by these paths, and starting one mode stops the other. Music
 * track names go out as one-shot events on a SharedFlow.
 */
package com.zalvebex.mod

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class GameViewModel : ViewModel() {

    /**
     * targetId is either a node id or the value "__minigame__", which onChoiceSelected reads as a
     * request to open the current node's mini-game.
     */
    data class Choice(val text: String, val targetId: String)

    /**
     * Every update copies the current value and assigns it back to _state, so any field not named
     * in copy keeps its old value. visibleText is always a prefix of currentFullSentence, and
     * showChoices decides whether choices are shown even when the list is not empty.
     */
    data class GameState(
        val currentNodeId: String = "",
        val currentSentenceIndex: Int = 0,
        val currentImagePath: String = "",
        val visibleText: String = "",
        val isTyping: Boolean = false,
        val choices: List<Choice> = emptyList(),
        val showChoices: Boolean = false,
        val activeMiniGame: MiniGameType? = null,
        /** 当前激活的小游戏代码 */
        val activeGameCode: String? = null,
        val currentLine: String = "",
        val unlockedAchievements: Set<String> = emptySet(),
        val isAutoMode: Boolean = false,
        val isSkipMode: Boolean = false,
        val currentFullSentence: String = "",
        val pendingNodeAfterMiniGame: String? = null
    )

    private val _state = MutableStateFlow(GameState())
    val state: StateFlow<GameState> = _state.asStateFlow()

    /**
     * Made with no replay or buffer, so an event emitted while nothing collects is dropped.
     */
    private val _bgmEvent = MutableSharedFlow<String>()
    val bgmEvent: SharedFlow<String> = _bgmEvent.asSharedFlow()

    /**
     * Node whose sentences are playing. It is null after a missing-node message, which makes
     * onScreenClick, onChoiceSelected and onMiniGameResult return at once.
     */
    private var currentNode: StoryNode? = null
    private var typingJob: Job? = null
    private var autoJob: Job? = null
    private var skipJob: Job? = null
    /**
     * Counts chained jumps through empty nodes in enterNode. It is reset only when a node with
     * sentences or options is entered.
     */
    private var autoHop = 0

    fun startNewGame() {
        // Modes stop first so that a running auto or skip loop cannot move the story while the
        // state is reset.
        stopAllModes()
        _state.value = GameState()
        val startId = EditorData.resolveStartNode()
        if (startId == null) {
            _state.value = _state.value.copy(
                currentNodeId = "",
                currentImagePath = "",
                visibleText = "还没有可玩的剧本。\n在剧情 Agent 写好剧本点「写入游戏」，回首页「剧情」扫描导入后再开始。",
                isTyping = false,
                choices = emptyList(),
                showChoices = false,
                currentFullSentence = "还没有可玩的剧本。"
            )
            return
        }
        // 整套剧本一句台词都没有：给出提示，避免黑屏
        val totalSentences = StoryDatabase.nodes.values.sumOf { it.sentences.size }
        if (totalSentences == 0) {
            _state.value = _state.value.copy(
                currentNodeId = "",
                currentImagePath = "",
                visibleText = "这套剧本有 ${StoryDatabase.nodes.size} 个节点，但一句台词都没有。\n\n可能你还没在 Agent 端写台词，或者写完没点「写入游戏」。\n写完后：Agent 点「写入游戏」→ 回首页「剧情」重新扫描导入。",
                isTyping = false,
                choices = emptyList(),
                showChoices = false,
                currentFullSentence = "这套剧本里还没有台词。"
            )
            return
        }
        enterNode(startId)
    }

    /** 从存档接着进：定位到存档节点；节点丢了就回退起点 */
    fun continueFromSave(nodeId: String, currentLine: String, unlocked: Set<String>) {
        stopAllModes()
        // Only the branch line and achievements come from the save. The sentence index and choices
        // start over at the beginning of the node.
        _state.value = GameState(currentLine = currentLine, unlockedAchievements = unlocked)
        // If the saved id is no longer in StoryDatabase, the start node is used instead. If there
        // is no start node either, "" is passed and enterNode shows its missing-node message.
        val target = if (StoryDatabase.get(nodeId) != null) nodeId else EditorData.resolveStartNode() ?: ""
        enterNode(target)
    }

    fun enterNode(nodeId: String) {
        val node = StoryDatabase.get(nodeId)
        if (node == null) {
            // 不黑屏：给出可操作提示
            _state.value = _state.value.copy(
                currentNodeId = "",
                currentImagePath = "",
                visibleText = "剧本缺失或没导入：节点 $nodeId 不存在。\n去 Agent 端写好剧本点「写入游戏」，再回这里扫描导入。",
                isTyping = false,
                choices = emptyList(),
                showChoices = false,
                currentFullSentence = "剧本缺失或没导入：节点 $nodeId 不存在。"
            )
            currentNode = null
            autoHop = 0
            return
        }

        // 空节点（没台词 + 没选项）：自动跳到下一个节点；
        // 指回自己或连跳达到 40 次就停，防止死循环
        if (node.sentences.isEmpty() && node.options.isEmpty()) {
            // An empty node jumps to nextId first, then to miniGameWinId. Example: empty node A
            // with nextId "B" enters B, and autoHop becomes 1.
            val hop = node.nextId ?: node.miniGameWinId
            // The self-check stops a node that points to itself. The cap of 40 also ends longer
            // cycles such as A→B→A, which the self-check cannot see.
            if (!hop.isNullOrBlank() && hop != nodeId && autoHop < 40) {
                autoHop++
                enterNode(hop)
                return
            }
            // 跳不出去：给明确提示，别让玩家对着黑屏
            _state.value = _state.value.copy(
                currentNodeId = node.id,
                currentImagePath = node.imagePath,
                visibleText = "「${node.title}」这个节点还没有台词。\n\n去 Agent 端给「${node.id}」写上台词并点「写入游戏」，\n再回首页「剧情」重新导入这份剧本。",
                isTyping = false,
                choices = emptyList(),
                showChoices = false,
                currentFullSentence = "这个节点还没有台词。"
            )
            // currentNode is kept so that a later click can still follow this node's nextId
            // through onScreenClick. The jump chain ends here, so the next one counts from 0.
            currentNode = node
            autoHop = 0
            return
        }
        // Reaching a node that can be played ends the jump chain.
        autoHop = 0
        currentNode = node

        // 停掉自动/快进模式
        stopAllModes()

        // BGM切换
        when (node.id) {
            "TAN_S22", "BAI_S22" -> viewModelScope.launch {
                _bgmEvent.emit("wildorchid")
            }
            else -> viewModelScope.launch {
                _bgmEvent.emit("daily_rich")
            }
        }

        // 构建选项列表
        val choices = if (node.options.isNotEmpty()) {
            node.options.map { Choice(it.text, it.targetId) }
        } else if (node.nextId != null) {
            listOf(Choice("继续", node.nextId))
        } else if (node.pendingMiniGame != null || !node.code.isNullOrBlank()) {
            // 有 code 或待触发的小游戏：显示"继续"按钮让用户点击触发
            listOf(Choice("继续", "__minigame__"))
        } else {
            emptyList()
        }

        val initialImage = resolveImageFor(node, 0)
        _state.value = _state.value.copy(
            currentNodeId = node.id,
            currentSentenceIndex = 0,
            currentImagePath = initialImage,
            visibleText = "",
            isTyping = false,
            choices = choices,
            showChoices = node.sentences.isEmpty(),  // 无对话直接显示选项
            currentFullSentence = node.sentences.firstOrNull() ?: ""
        )

        // 开始逐字显示第一句
        if (node.sentences.isNotEmpty()) {
            startTyping(node.sentences[0])
        }
    }

    private fun startTyping(text: String) {
        // Cancelling the old job stops two typing coroutines from writing visibleText at the same
        // time.
        typingJob?.cancel()
        _state.value = _state.value.copy(
            visibleText = "",
            isTyping = true,
            currentFullSentence = text
        )
        typingJob = viewModelScope.launch {
            // Each step publishes the first index+1 characters every 50 ms, so a 20-character
            // sentence takes about one second. The isTyping check ends the loop early once
            // finishTyping has cleared it.
            text.forEachIndexed { index, _ ->
                if (!_state.value.isTyping) return@launch
                _state.value = _state.value.copy(visibleText = text.substring(0, index + 1))
                delay(50)
            }
            // Reached only when every character has been shown.
            _state.value = _state.value.copy(isTyping = false)
        }
    }

    /** 加速显示完整句子 */
    private fun finishTyping() {
        typingJob?.cancel()
        // Shows the full sentence saved by startTyping, so the text stays the same whether typing
        // finished on its own or was cut short.
        val full = _state.value.currentFullSentence
        _state.value = _state.value.copy(
            visibleText = full,
            isTyping = false
        )
    }

    fun onScreenClick() {
        val s = _state.value
        val node = currentNode ?: return

        // Clicks are ignored while a mini-game is open; only onMiniGameResult or onMiniGameSkip
        // closes it.
        if (s.activeMiniGame != null) return

        // 正在打字 → 加速显示完整句子
        if (s.isTyping) {
            finishTyping()
            return
        }

        // 还有下一句 → 切下一句
        if (s.currentSentenceIndex < node.sentences.size - 1) {
            val newIdx = s.currentSentenceIndex + 1
            _state.value = _state.value.copy(
                currentSentenceIndex = newIdx,
                currentImagePath = resolveImageFor(node, newIdx)
            )
            startTyping(node.sentences[newIdx])
            return
        }

        // 没对话了，有选项 → 显示选项
        if (s.choices.isNotEmpty() && !s.showChoices) {
            _state.value = _state.value.copy(showChoices = true)
            return
        }

        // 没选项，自动跳 → 直接跳
        if (s.choices.isEmpty() && node.nextId != null) {
            enterNode(node.nextId)
        }

        // 场景结束 → 原地留着
    }

    fun onChoiceSelected(targetId: String) {
        val node = currentNode ?: return

        if (targetId == "__minigame__") {
            // 触发小游戏：code 非空白时一并带上
            _state.value = _state.value.copy(
                activeMiniGame = node.pendingMiniGame,
                activeGameCode = node.code?.takeIf { it.isNotBlank() },
                pendingNodeAfterMiniGame = null
            )
            return
        }

        // 检查是否进入分线
        val newLine = when {
            targetId.startsWith("TAN_") -> "tank"
            targetId.startsWith("BAI_") -> "baizi"
            targetId.startsWith("CAI_") -> "cai"
            else -> _state.value.currentLine
        }

        // 特殊处理S21转分线
        if (targetId == "S21_LOVE") {
            val nextNode = when (newLine) {
                "tank" -> "TAN_S21"
                "baizi" -> "BAI_S21"
                else -> "S23"
            }
            _state.value = _state.value.copy(currentLine = newLine)
            enterNode(nextNode)
            checkAchievements()
            return
        }

        _state.value = _state.value.copy(currentLine = newLine)
        enterNode(targetId)
        // Runs after enterNode, so currentNodeId is the node just entered, or "" if that node was
        // missing.
        checkAchievements()
    }

    private fun checkAchievements() {
        val nodeId = _state.value.currentNodeId
        val newAchievementIds = mutableSetOf<String>()

        // 只看第一个以当前节点为触发点的成就
        val ach = AchievementConfig.achievements.firstOrNull { it.triggerNodeId == nodeId }
        if (ach != null && !_state.value.unlockedAchievements.contains(ach.id)) {
            newAchievementIds.add(ach.id)
        }

        if (newAchievementIds.isNotEmpty()) {
            val updated = _state.value.unlockedAchievements + newAchievementIds
            _state.value = _state.value.copy(unlockedAchievements = updated)
        }
    }

    fun onMiniGameResult(win: Boolean) {
        val node = currentNode ?: return
        // A null branch id closes the mini-game and leaves the player on the current node.
        val nextId = if (win) node.miniGameWinId else node.miniGameLoseId
        // 清掉小游戏状态
        _state.value = _state.value.copy(
            activeMiniGame = null,
            activeGameCode = null
        )
        nextId?.let { enterNode(it); checkAchievements() }
    }

    fun onMiniGameSkip() {
        // Skipping a mini-game counts as a loss.
        onMiniGameResult(false)
    }

    // ========== 自动模式 ==========

    fun toggleAutoMode() {
        if (_state.value.isAutoMode) {
            stopAutoMode()
        } else {
            startAutoMode()
        }
    }

    private fun startAutoMode() {
        // Stopping skip mode first means only one mode job runs at a time.
        stopSkipMode()
        _state.value = _state.value.copy(isAutoMode = true)
        autoJob = viewModelScope.launch {
            while (_state.value.isAutoMode) {
                val s = _state.value
                val node = currentNode

                // 无节点或结局时停止
                if (node == null || node.isEnding) {
                    stopAutoMode()
                    break
                }
                // 有小游戏时停止
                if (s.activeMiniGame != null) {
                    stopAutoMode()
                    break
                }

                // Checks every 100 ms until the typing job clears isTyping.
                if (s.isTyping) {
                    // 等待打字完成
                    delay(100)
                    continue
                }

                if (s.currentSentenceIndex < node.sentences.size - 1) {
                    advanceSentence()
                    // The 3000 ms wait starts while the new sentence is still typing, so it
                    // includes the typing time.
                    delay(3000)
                } else if (s.choices.isNotEmpty() && !s.showChoices) {
                    _state.value = _state.value.copy(showChoices = true)
                    stopAutoMode()
                    break
                } else if (s.choices.isEmpty() && node.nextId != null) {
                    enterNode(node.nextId)
                    delay(800)
                } else {
                    // 无路可走时停止
                    stopAutoMode()
                    break
                }
            }
        }
    }

    private fun stopAutoMode() {
        // When called from inside the loop, this cancels the loop's own job. The break after it
        // then leaves the loop before the next suspension.
        autoJob?.cancel()
        autoJob = null
        _state.value = _state.value.copy(isAutoMode = false)
    }

    // ========== 快进模式 ==========

    fun toggleSkipMode() {
        if (_state.value.isSkipMode) {
            stopSkipMode()
        } else {
            startSkipMode()
        }
    }

    private fun startSkipMode() {
        stopAutoMode()
        _state.value = _state.value.copy(isSkipMode = true)
        skipJob = viewModelScope.launch {
            while (_state.value.isSkipMode) {
                val s = _state.value
                val node = currentNode

                // 无节点或结局时停止
                if (node == null || node.isEnding) {
                    stopSkipMode()
                    break
                }
                // 有小游戏时停止
                if (s.activeMiniGame != null) {
                    stopSkipMode()
                    break
                }

                if (s.isTyping) {
                    // 跳过打字动画，直接完成
                    finishTyping()
                    delay(50)
                    continue
                }

                if (s.currentSentenceIndex < node.sentences.size - 1) {
                    advanceSentence()
                    delay(80)
                } else if (s.choices.isNotEmpty() && !s.showChoices) {
                    _state.value = _state.value.copy(showChoices = true)
                    stopSkipMode()
                    break
                } else if (s.choices.isEmpty() && node.nextId != null) {
                    enterNode(node.nextId)
                    delay(100)
                } else {
                    stopSkipMode()
                    break
                }
            }
        }
    }

    private fun stopSkipMode() {
        skipJob?.cancel()
        skipJob = null
        _state.value = _state.value.copy(isSkipMode = false)
    }

    /** 推进到下一句（用于自动模式和快进模式） */
    private fun advanceSentence() {
        val node = currentNode ?: return
        val newIdx = _state.value.currentSentenceIndex + 1
        // The bounds check makes a call at the last sentence do nothing.
        if (newIdx < node.sentences.size) {
            _state.value = _state.value.copy(
                currentSentenceIndex = newIdx,
                currentImagePath = resolveImageFor(node, newIdx)
            )
            startTyping(node.sentences[newIdx])
        }
    }

    /**
     * Sentences past the end of sentenceImages reuse the last image. Example: 2 images and 4
     * sentences give indices 2 and 3 the second image; with no images, node.imagePath is used.
     */
    private fun resolveImageFor(node: StoryNode, sentenceIndex: Int): String {
        val imgs = node.sentenceImages
        if (imgs.isEmpty()) return node.imagePath
        return if (sentenceIndex < imgs.size) imgs[sentenceIndex] else imgs.last()
    }

    /** 停止所有模式（自动/快进） */
    private fun stopAllModes() {
        stopAutoMode()
        stopSkipMode()
    }

    override fun onCleared() {
        super.onCleared()
        // Clears the mode flags and job references when the ViewModel is torn down.
        stopAllModes()
    }

    /** 当前进度：节点、分线、已解锁成就 */
    data class SaveData(
        val nodeId: String,
        val currentLine: String,
        val unlockedAchievements: Set<String>
    )

    /**
     * Reads only from state. After a missing-node message, nodeId is "", which continueFromSave
     * replaces with the start node.
     */
    fun getSaveData() = SaveData(
        nodeId = _state.value.currentNodeId,
        currentLine = _state.value.currentLine,
        unlockedAchievements = _state.value.unlockedAchievements
    )

}
