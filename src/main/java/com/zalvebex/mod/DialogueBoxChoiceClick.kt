package com.zalvebex.mod

// 游戏屏对话框 ▼ 选项按钮点击
fun DialogueBoxChoiceClick(onChoiceSelected: (String) -> Unit, choice: GameViewModel.Choice): () -> Unit = { onChoiceSelected(choice.targetId) }
