/*
 * Shows a paged help dialog for the game, built with Jetpack Compose. The fixed GPAGES list holds
 * the help pages, each a title and some bullet lines. GameHelpDialog keeps the index of the page
 * on screen in remembered state and draws that page's title, a position counter and its lines in a
 * scrollable area. The previous and next buttons move that index within the list's bounds. Tapping
 * the backdrop or the close button calls the caller's onDismiss, which must take the dialog out of
 * composition.
 */
package com.zalvebex.mod

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// 说明书的一页：标题 + 若干行说明
private data class GPage(val title: String, val lines: List<String>)

/**
 * The dialog steps through pages in this order and reads the total count from the list size, so
 * pages can be added or removed without changing the dialog. The list must not be empty, because
 * the dialog reads entry 0 when it first shows.
 */
private val GPAGES = listOf(
    GPage("① 怎么玩", listOf(
        "· 点屏幕任意处 = 显示完整 / 进下一句",
        "· 分岔时屏幕下方会弹出选项，点一个走那条路",
        "· 左上角 S1 · 3/5 = 当前节点和第几句，方便定位",
        "· 底部【保存】手动存档；【自动】自己往下念；【跳过】快进已看过的",
        "· 进新节点会自动存档，退出再进来能【继续游戏】",
        "· 小游戏：按它的规则玩，赢了输了走不同的路",
    )),
    GPage("② 剧本从哪来", listOf(
        "· 本机自带：首页【新游戏】直接玩",
        "· 别人发你的剧本（.json 或 .zip）：",
        "    首页右下【剧情】→ 从文件选择 / 从共享目录导入 → 起个名字",
        "    微信 QQ 收到的文件也行（会自动在列表里）",
        "· zip 里是 剧本 + 图片，导入后图片自动就位",
        "· 安卓 11 以上：第一次要给【所有文件访问】权限，App 会带你去开",
        "· 想自己写/用 AI 改：装配套的「剧情 Agent」，改完点【写入游戏】再回这里导入",
    )),
    GPage("③ 出问题怎么办", listOf(
        "· 进去一片空白 / 说没有台词 → 这个节点没写台词，去 Agent 补上再导入",
        "· 显示「⚠ 图片缺失」→ 图不在了或没给存储权限（不会崩，剧情照玩）",
        "· 导入了但进去还是老剧情 → 回首页【剧情】重新点一次导入",
        "· 选项点不动 / 卡住 → 该节点可能没出口，用 Agent 的【🩺体检】查，能一键修",
        "· App 打不开/闪退 → 卸载重装（存档在本机，会提示备份目录）",
        "· 具体功能看这里：本页就是教程，随时点 ❓ 回来",
    )),
    GPage("④ 配套工具：剧情 Agent", listOf(
        "· 「剧情 Agent」= 手机上的剧本编辑器，专门配这个 App 用",
        "· 你出想法，AI 直接改：写台词、加分支、接线、配图，全在画布上看得见",
        "· 说人话就行：「给 S1 写 5 句开场，雨夜、地铁」",
        "· 改坏了可撤销；写入游戏前自动体检，断链走不到结局会报给你",
        "· 两个 App 通过 Download/storydata 目录交接，全程离线、不联网",
        "· 教程/征集信息：进群看群公告",
    )),
)

@Composable
fun GameHelpDialog(onDismiss: () -> Unit) {
    /**
     * Index into GPAGES, starting at 0. Because it is held with remember, it survives
     * recomposition but goes back to 0 each time the dialog enters composition again.
     */
    var page by remember { mutableStateOf(0) }
    /**
     * Full-screen layer behind the card; a tap that reaches this layer calls onDismiss.
     */
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0x99000000))
            .clickable(onClick = onDismiss),
        contentAlignment = Alignment.Center,
    ) {
        // The card takes 94% of the width and 85% of the height, centred by the outer Box.
        Column(
            modifier = Modifier
                .fillMaxWidth(0.94f)
                .fillMaxHeight(0.85f)
                .clip(RoundedCornerShape(18.dp))
                .background(Color(0xFFFFF0F5))
                .clickable(enabled = false) {}
                .padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Read again on every recomposition, so a change to page swaps the title and the lines
            // together.
            val p = GPAGES[page]
            Text(
                text = p.title,
                color = Color(0xFF8A4A5A),
                fontSize = 17.sp,
                fontWeight = FontWeight.Bold,
            )
            Spacer(Modifier.height(4.dp))
            // The counter is 1-based for the reader. With page at 2 and four pages, it reads 第 3 /
            // 4 篇.
            Text(
                text = "第 ${page + 1} / ${GPAGES.size} 篇",
                color = Color(0x998A4A5A),
                fontSize = 11.sp,
            )
            Spacer(Modifier.height(10.dp))
            // weight(1f) gives this area all the height left after the header and the button row.
            // The buttons stay at the bottom of the card, and a long page scrolls here instead.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // Each entry becomes one Text. Leading spaces in an entry, such as the indented
                // sub-lines, are drawn as written.
                for (line in p.lines) {
                    Text(
                        text = line,
                        color = Color(0xFF3A2530),
                        fontSize = 13.sp,
                        lineHeight = 21.sp,
                        modifier = Modifier.padding(bottom = 5.dp),
                    )
                }
            }
            Spacer(Modifier.height(10.dp))
            Row(
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // The guard repeats the enabled check, so a click can never push the index below
                // 0.
                Button(
                    onClick = { if (page > 0) page -= 1 },
                    enabled = page > 0,
                    modifier = Modifier.weight(1f),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = Color(0x33FF7BAC),
                    ),
                ) { Text("上一篇") }
                // On the last page, index GPAGES.size - 1 (3 when there are four pages), this
                // button is disabled and the guard leaves page unchanged.
                Button(
                    onClick = {
                        if (page < GPAGES.size - 1) page += 1
                    },
                    enabled = page < GPAGES.size - 1,
                    modifier = Modifier.weight(1f),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = Color(0x66FF5C9E),
                    ),
                ) { Text("下一篇") }
                // Its weight of 0.8 against 1 and 1 makes the close button slightly narrower than
                // the two navigation buttons.
                Button(
                    onClick = onDismiss,
                    modifier = Modifier.weight(0.8f),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = Color(0x33000000),
                    ),
                ) { Text("收起") }
            }
        }
    }
}
