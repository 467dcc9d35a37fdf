/*
 * Three Compose mini-games and a dispatcher that picks one by MiniGameType. Each game keeps its
 * own remembered state: a score, an attempt or question counter, a short-lived result banner and
 * an ended flag. Input handlers update the counters at once and show the banner. A coroutine from
 * rememberCoroutineScope clears the banner after a pause. After the last attempt that coroutine
 * sets the ended flag, waits 500 ms and reports `score >= 3` through onResult, while onSkip lets
 * the caller leave at any time without a result.
 */
package com.zalvebex.mod

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import androidx.compose.runtime.withFrameNanos

// ==================== 投篮小游戏 ====================
@Composable
fun BasketballGame(onResult: (Boolean) -> Unit, onSkip: () -> Unit) {
    // Counts made shots. It only rises, and only on a release that lands in the green band.
    var score by remember { mutableStateOf(0) }
    // Counts releases that ended a charge. It is the value compared with maxAttempts to hide the
    // button and finish the game.
    var attempts by remember { mutableStateOf(0) }
    // Banner text, or null for no banner. The banner at the bottom of the layout picks its colour
    // by comparing this text exactly with the success string.
    var showResult by remember { mutableStateOf<String?>(null) }
    // Set only by the delayed coroutine after the fifth shot. The button already disappears
    // earlier, because attempts reaches maxAttempts on the fifth release.
    var gameEnded by remember { mutableStateOf(false) }
    // 力度 0f..1f，自动来回震荡，最佳区间 0.35..0.65
    var power by remember { mutableStateOf(0f) }
    // This one flag keys the oscillation effect and also decides whether the power bar is composed
    // at all.
    var charging by remember { mutableStateOf(false) }

    // Five throws with three made wins. For example, a score of 3 after attempt 5 gives
    // onResult(true), and 2 gives onResult(false).
    val maxAttempts = 5
    val winScore = 3
    // Delayed banner clearing runs in this scope, outside any single input event. The scope is
    // tied to this composable, so a pending onResult is dropped if the screen leaves first.
    val scope = rememberCoroutineScope()

    // 力度震荡动画
    LaunchedEffect(charging) {
        if (charging) {
            var direction = 1f
            while (charging) {
                // At 0.03 per step, power goes from 0 to 1 in 34 steps, about 0.55 s at 16 ms. The
                // 0.35..0.65 band is about 10 steps, roughly 160 ms each way.
                power += 0.03f * direction
                // The value is clamped to the end and then reverses, so power stays within 0..1
                // and keeps bouncing while the button is held.
                if (power >= 1f) { power = 1f; direction = -1f }
                else if (power <= 0f) { power = 0f; direction = 1f }
                // The pace comes from a fixed delay rather than the frame clock, so the real speed
                // depends on how promptly the coroutine resumes.
                delay(16)
            }
        }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFF87CEEB))
    ) {
        // 跳过按钮
        TextButton(
            onClick = onSkip,
            modifier = Modifier.align(Alignment.TopEnd).padding(16.dp)
        ) { Text("跳过", color = Color.White) }

        // 说明文字
        Column(
            modifier = Modifier
                .align(Alignment.TopCenter)
                .padding(top = 60.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top
        ) {
            Text("投篮小游戏", color = Color.White, fontSize = 24.sp, fontWeight = FontWeight.Bold)
            Spacer(modifier = Modifier.height(8.dp))
            // Shows made over thrown. Before the first shot it reads 0 / 0.
            Text("得分: $score / $attempts（5球进3球算赢）", color = Color.White, fontSize = 16.sp)
            Spacer(modifier = Modifier.height(8.dp))
            Text("按住按钮蓄力，松手投篮！力度在绿色区最准", color = Color.White, fontSize = 14.sp)
        }

        // 篮筐和篮球场画面
        Canvas(
            modifier = Modifier
                .fillMaxSize(),
            onDraw = {
                // 画篮球场
                drawRect(color = Color(0xFF8B4513), topLeft = Offset(0f, size.height * 0.7f), size = Size(size.width, size.height * 0.3f))
                drawLine(color = Color.White, start = Offset(0f, size.height * 0.7f), end = Offset(size.width, size.height * 0.7f), strokeWidth = 3f)
                drawCircle(color = Color.White, radius = 40f, center = Offset(size.width * 0.5f, size.height * 0.7f))

                // 篮筐（顶部中央）
                drawCircle(color = Color.Red, radius = 25f, center = Offset(size.width * 0.5f, 180f))
                drawCircle(color = Color(0xFFFF6600), radius = 18f, center = Offset(size.width * 0.5f, 180f))
                drawLine(color = Color.White, start = Offset(size.width * 0.5f - 50f, 180f), end = Offset(size.width * 0.5f + 50f, 180f), strokeWidth = 4f)

                // 篮板
                drawRect(color = Color.White, topLeft = Offset(size.width * 0.5f - 60f, 120f), size = Size(120f, 60f))
                drawRect(color = Color.Red, topLeft = Offset(size.width * 0.5f - 30f, 140f), size = Size(60f, 40f), style = Stroke(width = 2f))
            }
        )

        // 力度蓄力条
        if (charging) {
            // Composed only while charging, so the bar vanishes on release. The bottom padding
            // lifts it above the screen centre and clear of the hold button.
            Column(
                modifier = Modifier
                    .align(Alignment.Center)
                    .padding(bottom = 160.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text("力度 ${(power * 100).toInt()}%", color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                Spacer(modifier = Modifier.height(8.dp))
                Box(
                    modifier = Modifier
                        .width(220.dp)
                        .height(24.dp)
                        .background(Color(0xAA000000))
                ) {
                    // The fill width is power as a fraction of 220 dp. For example, power 0.5
                    // fills 110 dp in green, and power 0.8 fills 176 dp in red.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth(power)
                            .fillMaxHeight()
                            .background(
                                when {
                                    // This band must match the success test on release, so the
                                    // colour the player sees agrees with the scoring.
                                    power in 0.35f..0.65f -> Color.Green   // 最佳区间
                                    power > 0.65f -> Color.Red             // 力度太大
                                    else -> Color.Yellow                  // 力度太小
                                }
                            )
                    )
                }
            }
        }

        // 按住蓄力按钮
        if (!gameEnded && attempts < maxAttempts) {
            // Raw press and release events are read here instead of taps, because the length of
            // the hold is what sets power.
            Box(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .padding(bottom = 80.dp)
                    .width(220.dp)
                    .height(72.dp)
                    .background(Color(0xFFFF9800), MaterialTheme.shapes.medium)
                    .pointerInput(Unit) {
                        // The handler is keyed on Unit and never restarts. It reads and writes the
                        // state delegates, so it always sees their current values.
                        awaitPointerEventScope {
                            while (true) {
                                val event = awaitPointerEvent()
                                when (event.type) {
                                    // Starting the charge here triggers the oscillation effect
                                    // above.
                                    PointerEventType.Press -> {
                                        // 按下：开始蓄力
                                        charging = true
                                        // Consuming the pressed changes keeps the gesture from
                                        // also reaching the canvas or box behind.
                                        event.changes.forEach { if (it.pressed) it.consume() }
                                    }
                                    // A release scores only if a charge was running. A release
                                    // without a matching press on this box changes nothing.
                                    PointerEventType.Release -> {
                                        // 松手：投篮判定
                                        if (charging) {
                                            // Clearing charging stops the loop, so power holds the
                                            // value it had at release, and that value is what gets
                                            // judged.
                                            charging = false
                                            // Counted before the delay, so the fifth release
                                            // removes the button at once.
                                            attempts++
                                            val success = power in 0.35f..0.65f
                                            if (success) score++
                                            showResult = if (success) "进了！" else "没进…"
                                            // Worked case for the fifth release: after 800 ms the
                                            // banner clears, attempts is 5, gameEnded is set, and
                                            // 500 ms later the result is reported.
                                            scope.launch {
                                                delay(800)
                                                showResult = null
                                                // attempts is read after the delay, so it reflects
                                                // any shots made meanwhile; gameEnded lets only the
                                                // first such coroutine report.
                                                if (attempts >= maxAttempts && !gameEnded) {
                                                    gameEnded = true
                                                    delay(500)
                                                    onResult(score >= winScore)
                                                }
                                            }
                                        }
                                        event.changes.forEach { if (it.pressed) it.consume() }
                                    }
                                    else -> {}
                                }
                            }
                        }
                    }
            ) {
                // Fills the orange box so the label stays centred on the whole pressable area.
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center
                ) {
                    Text("按住蓄力，松手投篮", color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                }
            }
        }

        // 结果提示
        showResult?.let {
            // Drawn last in the Box, so the banner sits above the court, the bar and the button.
            Text(
                text = it,
                modifier = Modifier.align(Alignment.Center),
                color = if (it == "进了！") Color.Green else Color.Red,
                fontSize = 32.sp,
                fontWeight = FontWeight.Bold
            )
        }
    }
}

// ==================== 月考答题小游戏 ====================
@Composable
fun ExamGame(onResult: (Boolean) -> Unit, onSkip: () -> Unit) {
    // Rebuilt on each recomposition. correctIndex is zero-based into options, so 1 marks the
    // second choice.
    val questions = listOf(
        ExamQuestion("新同桌第一天，放在你桌角的是什么？", listOf("一瓶汽水", "一袋面包", "一支笔", "一张纸条"), 1),
        ExamQuestion("放学路上，他请你吃了什么？", listOf("烤肠", "冰棍", "棉花糖", "辣条"), 1),
        ExamQuestion("他说自己数学要挂，谁说要帮你复习？", listOf("班长", "体育委员", "同桌", "课代表"), 2),
        ExamQuestion("小卖部里，他递给你的是？", listOf("一瓶可乐", "一瓶汽水", "一瓶酸奶", "一瓶水"), 1),
        ExamQuestion("图书馆里，他在习题集里夹了什么？", listOf("一张电影票", "一张纸条", "一片树叶", "一张照片"), 1)
    )

    // Zero-based index into questions. It is never advanced past the last question, so it stays at
    // 4 once the quiz ends.
    var currentQuestion by remember { mutableStateOf(0) }
    var score by remember { mutableStateOf(0) }
    // null hides the banner, and true or false picks the correct or wrong message.
    var showResult by remember { mutableStateOf<Boolean?>(null) }
    var gameEnded by remember { mutableStateOf(false) }
    val totalQuestions = questions.size
    // Three of five correct wins, judged after the last answer.
    val winScore = 3
    val scope = rememberCoroutineScope()

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFFFFF8DC))
            .padding(24.dp)
    ) {
        TextButton(onClick = onSkip, modifier = Modifier.align(Alignment.TopEnd)) {
            Text("跳过", color = Color.Gray)
        }

        Column(
            modifier = Modifier.fillMaxSize(),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center
        ) {
            Text("月考答题", color = Color(0xFF333333), fontSize = 28.sp, fontWeight = FontWeight.Bold)
            Spacer(modifier = Modifier.height(16.dp))
            // Shown one-based. After the last answer it stays at 5 / 5, because the index does not
            // advance.
            Text("第 ${currentQuestion + 1} / $totalQuestions 题（答对3题算赢）", color = Color(0xFF666666), fontSize = 16.sp)
            Spacer(modifier = Modifier.height(32.dp))

            // Because currentQuestion never reaches totalQuestions, it is gameEnded that hides the
            // question once the quiz is over.
            if (!gameEnded && currentQuestion < totalQuestions) {
                val q = questions[currentQuestion]
                Text(q.question, color = Color.Black, fontSize = 22.sp, fontWeight = FontWeight.Bold)
                Spacer(modifier = Modifier.height(32.dp))

                // Each button compares its own index with correctIndex. The score changes
                // immediately, while advancing waits for the delayed coroutine.
                q.options.forEachIndexed { index, option ->
                    Button(
                        onClick = {
                            // One answer per question: taps while the banner shows are ignored.
                            if (showResult != null) return@Button
                            val correct = index == q.correctIndex
                            if (correct) score++
                            showResult = correct
                            scope.launch {
                                // The banner shows for a full second before the next question
                                // replaces it.
                                delay(1000)
                                showResult = null
                                // For example, an answer on index 4 fails 4 < 4, so the quiz ends,
                                // and 500 ms later onResult gets score >= 3.
                                if (currentQuestion < totalQuestions - 1) {
                                    currentQuestion++
                                } else {
                                    gameEnded = true
                                    delay(500)
                                    onResult(score >= winScore)
                                }
                            }
                        },
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = 8.dp),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = Color(0xFF4CAF50)
                        )
                    ) {
                        Text(option, fontSize = 20.sp)
                    }
                }
            }

            // Placed below the options inside the same centred column, so the layout grows while
            // the banner shows.
            showResult?.let {
                Spacer(modifier = Modifier.height(24.dp))
                Text(
                    text = if (it) "✓ 答对了！" else "✗ 答错了",
                    color = if (it) Color.Green else Color.Red,
                    fontSize = 24.sp,
                    fontWeight = FontWeight.Bold
                )
            }
        }
    }
}

// ==================== 射击小游戏 ====================
@Composable
fun ShootingGame(onResult: (Boolean) -> Unit, onSkip: () -> Unit) {
    // Counts hits. Hits and misses both raise attempts.
    var score by remember { mutableStateOf(0) }
    var attempts by remember { mutableStateOf(0) }
    var showResult by remember { mutableStateOf<String?>(null) }
    var gameEnded by remember { mutableStateOf(false) }
    // 移动靶子参数
    var targetX by remember { mutableStateOf(0.5f) }   // 0..1 归一化水平位置
    // Direction sign multiplies speed, so +1 moves right and -1 moves left.
    var targetDir by remember { mutableStateOf(1f) }   // 1=向右, -1=向左
    // Position changes by 0.008 per frame, so one side-to-side crossing takes 125 frames, about 2
    // s at 60 Hz.
    val speed = 0.008f
    val maxAttempts = 5
    // The fifth attempt ends the round, and three hits give onResult(true).
    val winScore = 3   // 5次中3次算赢
    val scope = rememberCoroutineScope()

    // 靶子移动动画，每帧移动一次
    LaunchedEffect(Unit) {
        while (true) {
            // Stepping inside withFrameNanos moves the target once per displayed frame, so its
            // real speed scales with the display refresh rate.
            withFrameNanos {
                targetX += speed * targetDir
                // The position is clamped to the edge and then reverses, so targetX stays within
                // 0..1.
                if (targetX >= 1f) { targetX = 1f; targetDir = -1f }
                else if (targetX <= 0f) { targetX = 0f; targetDir = 1f }
            }
        }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFF2C3E50))
    ) {
        // 标题
        Column(
            modifier = Modifier
                .align(Alignment.TopCenter)
                .padding(top = 60.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text("网吧枪战", color = Color.White, fontSize = 24.sp, fontWeight = FontWeight.Bold)
            Spacer(modifier = Modifier.height(8.dp))
            Text("命中: $score / $attempts（5次中3次算赢）", color = Color.White, fontSize = 16.sp)
            Spacer(modifier = Modifier.height(8.dp))
            Text("靶子在移动，点中它才算命中！", color = Color.White, fontSize = 14.sp)
        }

        // 点击射击区域（全屏覆盖）
        if (!gameEnded && attempts < maxAttempts) {
            // A full-screen layer that counts any tap as a miss. The target is declared after it,
            // so the target is drawn on top and handles taps that land on it.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .pointerInput(Unit) {
                        // Rechecks the end condition at tap time, because this detector was
                        // started once and keeps running while the layer is present.
                        detectTapGestures {
                            // 点到靶子以外的位置算脱靶
                            if (!gameEnded && attempts < maxAttempts) {
                                attempts++
                                showResult = "没中…"
                                // Same finish sequence as a hit: the banner clears after 800 ms,
                                // and after the fifth attempt the round ends and reports 500 ms
                                // later.
                                scope.launch {
                                    delay(800)
                                    showResult = null
                                    if (attempts >= maxAttempts && !gameEnded) {
                                        gameEnded = true
                                        delay(500)
                                        onResult(score >= winScore)
                                    }
                                }
                            }
                        }
                    }
            )

            // 靶子（用 Compose 渲染一个红色圆圈）
            Box(
                modifier = Modifier
                    .align(Alignment.Center)
                    .offset(x = ((targetX - 0.5f) * 260).dp)   // 水平位置映射到屏幕宽度
                    .size(60.dp)
                    .background(Color.Red, CircleShape)
                    .pointerInput(Unit) {
                        // A tap on the circle counts as both an attempt and a hit, and the layer
                        // beneath does not see it as a miss.
                        detectTapGestures {
                            // 点中靶子算命中
                            attempts++
                            score++
                            showResult = "打中了！"
                            scope.launch {
                                delay(800)
                                showResult = null
                                if (attempts >= maxAttempts && !gameEnded) {
                                    gameEnded = true
                                    delay(500)
                                    onResult(score >= winScore)
                                }
                            }
                        }
                    }
            ) {
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center
                ) {
                    // The centred glyph gives the circle a visible bullseye. Taps on it still go
                    // to the circle's detector.
                    Text("◎", color = Color.White, fontSize = 30.sp)
                }
            }
        }

        // 跳过按钮
        TextButton(
            onClick = onSkip,
            modifier = Modifier.align(Alignment.TopEnd).padding(16.dp)
        ) { Text("跳过", color = Color.White) }

        // 结果提示
        showResult?.let {
            // Drawn last, so the banner overlays the target. Its colour depends on an exact match
            // with the hit text.
            Text(
                text = it,
                modifier = Modifier.align(Alignment.Center),
                color = if (it == "打中了！") Color.Green else Color.Red,
                fontSize = 32.sp,
                fontWeight = FontWeight.Bold
            )
        }
    }
}

// ==================== 入口 ====================
@Composable
fun MiniGameScreen(
    type: MiniGameType,
    onResult: (Boolean) -> Unit,
    onSkip: () -> Unit
) {
    // Each type gets its own composable with its own remembered state.
    when (type) {
        MiniGameType.BASKETBALL -> BasketballGame(onResult, onSkip)
        MiniGameType.EXAM -> ExamGame(onResult, onSkip)
        MiniGameType.SHOOTING -> ShootingGame(onResult, onSkip)
    }
}
