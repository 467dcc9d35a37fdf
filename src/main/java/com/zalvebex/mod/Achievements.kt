/*
 * Shows a modal list of every achievement in AchievementConfig and marks each as unlocked when its
 * id appears in the caller's set. A fixed header shows the progress count and a close mark, the
 * list scrolls in the middle, and a fixed button sits below it. The close mark, the button and a
 * dismiss request on the dialog all call the same onDismiss, so the caller decides when the dialog
 * goes away.
 */
package com.zalvebex.mod

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog

// ===== 成就 =====
@Composable
fun AchievementsDialog(
    unlocked: Set<String>,
    onDismiss: () -> Unit,
) {
    // Loaded once per composition and passed to every styled text and to the button content, so
    // the whole dialog uses one font.
    val font = rememberAppFont()
    Dialog(onDismissRequest = onDismiss) {
        // The panel is capped at 85% of the available height, so a long list scrolls inside it
        // instead of growing the dialog.
        Column(
            Modifier
                .fillMaxWidth()
                .fillMaxHeight(0.85f)
                .clip(RoundedCornerShape(24.dp))
                .background(GameTheme.Panel)
                .border(2.dp, Color(0x99FF8FB3), RoundedCornerShape(24.dp))
                .padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                Text("🏆 成就", Modifier.weight(1f), color = Color(0xFFFF4D94), fontSize = 20.sp,
                    fontWeight = FontWeight.Bold, fontFamily = font)
                // The numerator is the size of the whole set, not the number of matching config
                // entries, so any extra ids in the set also count toward it.
                Text("${unlocked.size}/${AchievementConfig.achievements.size}",
                    color = GameTheme.TextMid, fontSize = 14.sp, fontFamily = font)
                // A plain clickable text serves as a second close control alongside the bottom
                // button.
                Text("✕", Modifier.padding(start = 12.dp).clickable { onDismiss() },
                    color = GameTheme.TextLow, fontSize = 20.sp)
            }
            Spacer(Modifier.height(8.dp))
            // weight(1f) gives the scrolling list only the height left after the header and
            // button, which keeps both fixed on screen while the entries scroll.
            Column(Modifier.weight(1f).verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start) {
                for (a in AchievementConfig.achievements) {
                    // Membership is decided only by the id string, so the configured order sets
                    // the display order whatever the order of the set.
                    val got = a.id in unlocked
                    Row(
                        Modifier.fillMaxWidth()
                            .padding(vertical = 3.dp)
                            .clip(RoundedCornerShape(10.dp))
                            .background(if (got) Color(0xFFFFE4EE) else Color(0x66FFFFFF))
                            .border(1.dp, if (got) Color(0xFFFF4D94) else Color(0x33FF8FB3), RoundedCornerShape(10.dp))
                            .padding(horizontal = 10.dp, vertical = 7.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(if (got) "🏆" else "🔒", Modifier.padding(end = 8.dp), fontSize = 16.sp)
                        Column(Modifier.weight(1f)) {
                            // Locked entries show placeholder text and faded colours, so only the
                            // entry's position in the list is revealed.
                            Text(if (got) a.title else "？？？", color = if (got) Color(0xFF5A2A3A) else Color(0x665A2A3A),
                                fontSize = 14.sp, fontWeight = FontWeight.Bold, fontFamily = font)
                            Text(if (got) a.description else "未解锁",
                                color = if (got) Color(0xFF8A4A5A) else Color(0x555A2A3A),
                                fontSize = 12.sp, fontFamily = font)
                        }
                    }
                }
                // This spacer keeps the last entry off the button when the list is scrolled to its
                // end.
                Spacer(Modifier.height(8.dp))
            }
            // align overrides the parent's Start alignment for this one child, which centres the
            // button.
            Button(
                onClick = onDismiss,
                modifier = Modifier.align(Alignment.CenterHorizontally).width(140.dp).height(42.dp),
                shape = RoundedCornerShape(20.dp),
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xCCFF9EBB)),
                border = BorderStroke(2.dp, Color(0x99FFFFFF))
            ) { DismissButtonContent(font) }
        }
    }
}

/** 成就弹窗底部按钮上的字 */
@Composable
fun DismissButtonContent(font: FontFamily?) {
    Text("关闭", color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Bold, fontFamily = font)
}
