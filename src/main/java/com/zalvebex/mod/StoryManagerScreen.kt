/*
 * The story manager (剧情): the current story with try-play and restore default, the saved story
 * projects (load, delete, save the current one under a new name), the json and zip files found in
 * Download and the shared storydata folder (import under a name), one-click exchange of the shared
 * project.json with the companion editor, fetching a story by share code, and the node tree. Every
 * action shows EditorData's answer in the message bar, and the refresh counter rereads the lists
 * and the tree after each change. The system back key is handled by the caller.
 */
package com.zalvebex.mod

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Renders a fixed title row, a scrolling body and a message bar at the bottom. All state is held
 * in remembered values inside this call, so the message, the text fields and the open import row
 * start empty each time the screen enters composition. onPlay and onBack are only called from
 * their buttons.
 */
@Composable
fun StoryManagerScreen(onPlay: () -> Unit, onBack: () -> Unit) {
    val ctx = LocalContext.current
    // Coroutines launched on this scope are cancelled when the screen leaves composition, so a
    // share-code fetch still running at that point never writes its message.
    val scope = rememberCoroutineScope()
    // The value only matters as a key: each action increments it, and the four remember blocks
    // below recompute when it changes.
    val refresh = remember { mutableStateOf(0) }
    val msg = remember { mutableStateOf("") }
    val saveName = remember { mutableStateOf("") }
    val code = remember { mutableStateOf("") }
    // The found file whose import row is open. Rows are matched by path, so at most one import row
    // shows at a time. It is cleared after a confirm.
    val picked = remember { mutableStateOf<EditorData.StoryInfo?>(null) }
    val importName = remember { mutableStateOf("") }
    // 每次改动后 refresh+1，列表和节点树重新读取
    val saved = remember(refresh.value) { EditorData.listSaved(ctx) }
    // These reads happen during composition, but only when refresh changes. Typing in a text field
    // recomposes the screen without rescanning Download and storydata.
    val found = remember(refresh.value) { EditorData.scanImportables(ctx) }
    val tree = remember(refresh.value) { EditorData.buildTree() }
    // currentStory is read once per refresh. A change made outside this screen shows only after
    // the next action here.
    val current = remember(refresh.value) { EditorData.currentStory }

    Column(Modifier.fillMaxSize().background(GameTheme.Ink).padding(16.dp)) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text("📚 剧情管理", Modifier.weight(1f), color = GameTheme.TextHi,
                fontSize = GameTheme.TTitle, fontWeight = FontWeight.Bold)
            ActionPill("返回", onBack, height = 38)
        }
        // weight(1f) gives the scrolling body whatever height the title row and message bar leave,
        // so the message stays in view however long the lists get.
        Column(
            Modifier.weight(1f).fillMaxWidth().verticalScroll(rememberScrollState()).padding(vertical = 10.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // ── 当前剧情 ──
            Text("当前剧情：$current", color = GameTheme.SakuraSoft, fontSize = GameTheme.TBody, fontWeight = FontWeight.Bold)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                ActionPill("试玩", onPlay, primary = true, height = 40)
                // applyDefault returns nothing that is checked here, so the message always reports
                // success.
                ActionPill("恢复默认", {
                    EditorData.applyDefault(ctx)
                    msg.value = "已恢复默认剧情"
                    refresh.value++
                }, height = 40)
            }

            // ── 已保存的剧情 ──
            SectionTitle("已保存的剧情")
            // An empty list shows this hint instead. The save-as row below is always present.
            if (saved.isEmpty()) Text("还没有保存的剧情", color = GameTheme.TextLow, fontSize = GameTheme.TLabel)
            for (s in saved) {
                Row(rowModifier(), verticalAlignment = Alignment.CenterVertically) {
                    Column(Modifier.weight(1f)) {
                        Text(s.name, color = GameTheme.TextHi, fontSize = GameTheme.TLabel, fontWeight = FontWeight.Bold)
                        // A negative count marks a saved story whose file couldn't be read. It is
                        // listed anyway, so it can still be deleted.
                        Text(if (s.nodeCount < 0) "无法读取" else "${s.nodeCount} 个节点", color = GameTheme.TextLow, fontSize = GameTheme.TMeta)
                    }
                    ActionPill("载入", {
                        // The Boolean from loadStory chooses the message. refresh is bumped even
                        // on failure, so the current-story line and the tree reread either way.
                        msg.value = if (EditorData.loadStory(ctx, s.name)) "已载入「${s.name}」" else "载入失败：「${s.name}」无法读取"
                        refresh.value++
                    }, height = 34, fontSize = 13)
                    ActionPill("删除", {
                        // deleteStory runs on the first tap, with no confirmation step.
                        msg.value = if (EditorData.deleteStory(ctx, s.name)) "已删除「${s.name}」" else "删除失败"
                        refresh.value++
                    }, Modifier.padding(start = 6.dp), accent = GameTheme.Danger, height = 34, fontSize = 13)
                }
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                NameField(saveName, "新名字", Modifier.weight(1f))
                ActionPill("另存为", {
                    // The name is trimmed, so "  a " is saved as "a". Any false result from
                    // saveAsStory is reported as an invalid name. The field is not cleared after a
                    // save.
                    val name = saveName.value.trim()
                    msg.value = if (EditorData.saveAsStory(ctx, name)) "已保存为「$name」" else "保存失败：名字无效"
                    refresh.value++
                }, Modifier.padding(start = 8.dp), height = 40)
            }

            // ── 找到的剧情文件 ──
            SectionTitle("找到的剧情文件（点一个导入）")
            if (found.isEmpty()) Text("Download 和 storydata 里没有可导入的 json / zip", color = GameTheme.TextLow, fontSize = GameTheme.TLabel)
            for (f in found) {
                // Tapping a row opens its import row and prefills the name with the file's own
                // name, so the import can be confirmed unchanged. Tapping a different row moves
                // the selection there.
                Row(rowModifier { picked.value = f; importName.value = f.name },
                    verticalAlignment = Alignment.CenterVertically) {
                    Column(Modifier.weight(1f)) {
                        Text(f.name, color = GameTheme.TextHi, fontSize = GameTheme.TLabel, fontWeight = FontWeight.Bold)
                        Text("${f.nodeCount} 个节点 · ${f.source}", color = GameTheme.TextLow, fontSize = GameTheme.TMeta)
                    }
                    Text("导入 ›", color = GameTheme.SakuraSoft, fontSize = GameTheme.TMeta)
                }
                // The comparison uses the path, not the name, so files with the same name in
                // Download and storydata are kept apart.
                if (picked.value?.path == f.path) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        NameField(importName, "导入为", Modifier.weight(1f))
                        ActionPill("确认导入", {
                            val name = importName.value.trim()
                            msg.value = if (EditorData.importAsStory(ctx, f.path, name)) "已导入为「$name」" else "导入失败：文件无效或名字为空"
                            // The selection is cleared whatever the result, which closes the
                            // import row even after a failed import.
                            picked.value = null
                            refresh.value++
                        }, Modifier.padding(start = 8.dp), primary = true, height = 40)
                    }
                }
            }

            // ── 与剧情 Agent 交换 ──
            SectionTitle("剧情 Agent（storydata/project.json）")
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                ActionPill("一键导入", {
                    // Unlike the Boolean calls above, importFromShared and exportToShared return
                    // the message text themselves.
                    msg.value = EditorData.importFromShared(ctx)
                    refresh.value++
                }, height = 40)
                ActionPill("一键导出", {
                    msg.value = EditorData.exportToShared(ctx)
                    // Export also bumps refresh, so the lists reread after the shared file is
                    // written.
                    refresh.value++
                }, height = 40)
            }

            // ── 口令拉取 ──
            SectionTitle("口令拉取")
            Row(verticalAlignment = Alignment.CenterVertically) {
                NameField(code, "分享口令", Modifier.weight(1f))
                ActionPill("拉取", {
                    // The code is trimmed and captured before launch, so editing the field during
                    // the fetch doesn't change the request.
                    val c = code.value.trim()
                    // This placeholder is overwritten when the fetch finishes. Tapping again
                    // starts a second fetch, and whichever finishes last sets the message.
                    msg.value = "拉取中…"
                    scope.launch {
                        // 联网在 IO 线程
                        val r = withContext(Dispatchers.IO) { fetchStoryResult(c, ctx) }
                        // withContext returns to the composition's dispatcher here, so these state
                        // writes happen off the IO thread. Only the message half of the result
                        // pair is used.
                        msg.value = r.second
                        refresh.value++
                    }
                }, Modifier.padding(start = 8.dp), height = 40)
            }

            // ── 节点树 ──
            SectionTitle("节点树（${tree.size}）")
            for (row in tree) {
                // Rows whose node is missing from StoryDatabase.nodes are skipped, but the heading
                // count still includes them.
                val node = StoryDatabase.nodes[row.nodeId] ?: continue
                // 祖先各层：后面还有兄弟就画竖线；本层：最后一个用 └─，否则 ├─
                val prefix = if (row.depth == 0) "" else
                    row.expandedBefore.dropLast(1).joinToString("") { if (it) "│  " else "   " } +
                        (if (row.isLastChild) "└─ " else "├─ ")
                // Example: depth 2, expandedBefore [true, true], last child. dropLast(1) leaves
                // [true], which gives "│  " followed by "└─ ". At depth 0 the prefix is empty.
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // A monospace font keeps the box-drawing prefixes of different rows lined up.
                    Text(prefix + row.nodeId, color = GameTheme.SakuraSoft, fontSize = GameTheme.TMeta, fontFamily = FontFamily.Monospace)
                    // The type label comes from converting the StoryNode back to EditorData's own
                    // form first.
                    Text("${node.title} · ${EditorData.typeLabel(EditorData.fromStoryNode(node).type)}",
                        Modifier.padding(start = 8.dp), color = GameTheme.TextMid, fontSize = GameTheme.TMeta)
                }
            }
        }
        // The last message stays on screen until the next action replaces it.
        if (msg.value.isNotEmpty()) {
            Text(msg.value, Modifier.fillMaxWidth().clip(RoundedCornerShape(GameTheme.R))
                .background(GameTheme.PanelHi).padding(10.dp), color = GameTheme.Gold, fontSize = GameTheme.TLabel)
        }
    }
}

/**
 * The top padding adds to the 8 dp spacing of the parent column, which sets each section apart
 * from the rows above it.
 */
@Composable
private fun SectionTitle(text: String) {
    Text(text, Modifier.padding(top = 10.dp), color = GameTheme.TextHi, fontSize = GameTheme.TLabel, fontWeight = FontWeight.Bold)
}

/**
 * clip comes before background and clickable, so both the fill and the touch ripple follow the
 * rounded corners. padding comes last, so the padded area is part of the tap target. Rows built
 * without onClick are not clickable at all.
 */
private fun rowModifier(onClick: (() -> Unit)? = null): Modifier =
    Modifier.fillMaxWidth().clip(RoundedCornerShape(GameTheme.R)).background(Color(0x14FFFFFF))
        .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier).padding(10.dp)

/**
 * The caller owns the state and trims the text when it reads it. This field stores exactly what
 * was typed.
 */
@Composable
private fun NameField(state: MutableState<String>, label: String, modifier: Modifier) {
    OutlinedTextField(
        value = state.value,
        onValueChange = { state.value = it },
        modifier = modifier,
        label = { Text(label) },
        singleLine = true,
        colors = gameFieldColors()
    )
}
