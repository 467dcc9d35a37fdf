/*
 * Keeps a layer of edited story nodes on top of the built-in StoryDatabase, saves it as JSON, and
 * manages named story projects. NodeDef is converted to JSON with toJson and back with fromJson,
 * and converted to StoryNode with toStoryNode. Every load path ends by writing StoryNode entries
 * into StoryDatabase.nodes, which the tree view and resolveStartNode then read. overrideMap and
 * currentStory are singleton state shared by all callers, and loadAndApply or a story load must
 * run before the game reads nodes. Named projects live under filesDir/stories and are replaced as
 * a whole by importAll. Import candidates are scanned from fixed external paths, including zip
 * archives whose images are extracted to the shared directory.
 */
package com.zalvebex.mod

import android.content.Context
import java.io.File
import java.util.zip.ZipFile
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * 故事编辑器的【全部配置数据层】（持久化 JSON + 树结构 + 多剧情存档）。
 *
 * 机制：覆盖式（override）。
 *  - StoryDatabase 是内置默认。
 *  - EditorData 存「本机修改/新增」。loadAndApply() 把覆盖层应用回 nodes —— 所以你在编辑器
 *    里改的节点会出现在游戏里（正文、选项导向、小游戏都能生效）。
 *
 * 多剧情存档：每套「剧情项目」(一组节点) 可命名保存/加载，存为独立文件：
 *   internal/files/stories/<名字>.json        （用户创建/保存的）
 *   共享 storydata/stories/<名字>.json        （可扫描导入）
 * 还能扫描“可导入”的外部文件（Download / 共享目录 / 旧共享目录，json 或 zip），按名导入。
 *
 * 另外提供 导出/导入 全部JSON。
 */
object EditorData {

    /**
     * A choice's display text and the id of the node it leads to. A blank target is skipped when
     * building the tree and when finding the start node.
     */
    data class OptionDef(val text: String, val target: String)

    /**
     * Editable, JSON-shaped mirror of a StoryNode. Type is kept as a string, and only "ending"
     * changes the conversion: it marks the node as an ending even when isEnding is false.
     */
    data class NodeDef(
        val id: String,                 // 例如 "S18"
        val title: String,
        val type: String = "story",     // story / choice / minigame / ending (ending 也会标记为结局)
        val image: String,              // 图片文件路径
        val sentences: List<String> = emptyList(),
        val sentenceImages: List<String> = emptyList(),  // 每句话配图路径
        val options: List<OptionDef> = emptyList(),
        val next: String? = null,
        val isEnding: Boolean = false,
        val endingTitle: String? = null,
        val miniGame: String? = null,
        val miniGameWin: String? = null,
        val miniGameLose: String? = null,
        val code: String? = null        // 小游戏 HTML 代码（CodeGameScreen 运行）
    )

    /**
     * Row for project lists. nodeCount comes from countNodes or countNodesInZip, so in listSaved a
     * value of -1 means the file could not be parsed; scanImportables drops counts that are not
     * positive.
     */
    data class StoryInfo(
        val name: String,
        val nodeCount: Int,
        val path: String,
        val source: String   // "已保存" / "Download" / "共享ZIP" 等
    )

    private const val PREF_EDITOR = "zalvebex_editor"
    private const val KEY_STORY = "current_story"
    /** 默认项目名(对应恢复内置默认的那套) */
    const val DEFAULT_STORY = "默认剧情"

    /**
     * Keyed by node id, so a later definition with the same id replaces the earlier one. It keeps
     * insertion order, so save writes nodes in the order they were first added.
     */
    private val overrideMap = LinkedHashMap<String, NodeDef>()
    /**
     * Read-only view of the live map, not a copy, so it reflects later changes.
     */
    val overrides: Map<String, NodeDef> get() = overrideMap

    /** 当前载入的项目名 */
    var currentStory: String = DEFAULT_STORY
        /**
         * Assigned only by saveAsStory, loadStory, importAsStory and applyDefault.
         */
        private set

    /**
     * Internal file holding the override layer. save writes it, loadAndApply reads it and
     * applyDefault deletes it.
     */
    private fun file(context: Context): File =
        File(context.filesDir, "story_editor_overrides.json")
    private const val LEGACY_DIR = "/storage/emulated/0/完蛋/storydata"  // 兼容旧路径(仅读)
    /** 剧本Agent导出/导入的共享目录(固定,不用SAF) */
    const val SHARED_DIR = "/storage/emulated/0/Download/storydata"
    /**
     * Same file for one-click export and import. loadAndApply merges it after the internal file.
     */
    fun sharedFile(): File = File(SHARED_DIR, "project.json")

    /** 读覆盖层（内部文件 + 共享目录）并应用到 StoryDatabase。 */
    fun loadAndApply(context: Context) {
        // Clearing first keeps stale entries out of the layer. Entries already written into
        // StoryDatabase.nodes stay, because applyAll only adds or replaces.
        overrideMap.clear()
        val f = file(context)
        if (f.exists()) {
            try {
                // A missing "nodes" array leaves nothing to add. A malformed file is logged and
                // skipped, so the shared file is still merged.
                val arr = JSONObject(f.readText()).optJSONArray("nodes")
                if (arr != null) for (i in 0 until arr.length()) {
                    // fromJson returns null for entries it cannot parse, and those are skipped. A
                    // repeated id overwrites the previous one.
                    fromJson(arr.getJSONObject(i))?.let { overrideMap[it.id] = it }
                }
            } catch (e: Exception) { e.printStackTrace() }
        }
        // 再合并共享目录的修改(剧本Agent导出的优先)
        val sf = sharedFile()
        // Read second, so for the same id the shared version replaces the internal one.
        if (sf.exists()) {
            try {
                val arr = JSONObject(sf.readText()).optJSONArray("nodes")
                if (arr != null) for (i in 0 until arr.length()) {
                    fromJson(arr.getJSONObject(i))?.let { overrideMap[it.id] = it }
                }
            } catch (e: Exception) { e.printStackTrace() }
        }
        applyAll()
    }

    /** 把所有覆盖层节点灌回 StoryDatabase.nodes。 */
    fun applyAll() {
        // Only puts entries. Built-in nodes without an override stay as they are, and nothing is
        // removed.
        for (d in overrideMap.values) StoryDatabase.nodes[d.id] = toStoryNode(d)
    }

    /**
     * Example: type "ending" with isEnding false gives isEnding true. A miniGame string that is
     * not a MiniGameType constant gives a null pendingMiniGame, so the node runs without a
     * minigame.
     */
    fun toStoryNode(def: NodeDef): StoryNode = StoryNode(
        id = def.id,
        title = def.title,
        imagePath = def.image,
        sentences = def.sentences,
        sentenceImages = def.sentenceImages,
        options = def.options.map { StoryOption(it.text, targetId = it.target) },
        nextId = def.next,
        isEnding = def.isEnding || def.type == "ending",
        endingTitle = def.endingTitle,
        pendingMiniGame = def.miniGame?.let { try { MiniGameType.valueOf(it) } catch (e: Exception) { null } },
        miniGameWinId = def.miniGameWin,
        miniGameLoseId = def.miniGameLose,
        code = def.code
    )

    // ========== JSON 序列化 ==========

    fun fromJson(o: JSONObject): NodeDef? = try {
        // Any exception in this block makes the whole node null. Options missing "text" or
        // "target" get empty strings from optString.
        val opts = mutableListOf<OptionDef>()
        val oa = o.optJSONArray("options")
        if (oa != null) for (i in 0 until oa.length()) {
            val oo = oa.getJSONObject(i); opts += OptionDef(oo.optString("text"), oo.optString("target"))
        }
        NodeDef(
            id = o.optString("id"),
            title = o.optString("title"),
            type = o.optString("type", "story"),
            image = o.optString("image"),
            sentences = o.optJSONArray("sentences")?.let { a -> (0 until a.length()).map { a.optString(it) } } ?: emptyList(),
            sentenceImages = o.optJSONArray("sentenceImages")?.let { a -> (0 until a.length()).map { a.optString(it) } } ?: emptyList(),
            options = opts,
            next = if (o.isNull("next")) null else o.optString("next"),
            isEnding = o.optBoolean("isEnding", false),
            endingTitle = if (o.isNull("endingTitle")) null else o.optString("endingTitle"),
            miniGame = if (o.isNull("miniGame")) null else o.optString("miniGame"),
            miniGameWin = if (o.isNull("miniGameWin")) null else o.optString("miniGameWin"),
            miniGameLose = if (o.isNull("miniGameLose")) null else o.optString("miniGameLose"),
            code = if (o.isNull("code")) null else o.optString("code")
        )
    } catch (e: Exception) { null }

    /**
     * Null optional fields are left out. This pairs with fromJson's isNull checks, so a round trip
     * keeps them null.
     */
    @Throws(JSONException::class)
    fun toJson(def: NodeDef): JSONObject = JSONObject().apply {
        put("id", def.id); put("title", def.title); put("type", def.type); put("image", def.image)
        put("sentences", JSONArray(def.sentences))
        put("sentenceImages", JSONArray(def.sentenceImages))
        put("options", JSONArray().also { a ->
            def.options.forEach { a.put(JSONObject().put("text", it.text).put("target", it.target)) } })
        def.next?.let { put("next", it) }
        put("isEnding", def.isEnding)
        def.endingTitle?.let { put("endingTitle", it) }
        def.miniGame?.let { put("miniGame", it) }
        def.miniGameWin?.let { put("miniGameWin", it) }
        def.miniGameLose?.let { put("miniGameLose", it) }
        def.code?.let { put("code", it) }
    }

    /** 把内存覆盖层写回 internal 文件。 */
    fun save(context: Context) {
        try {
            val arr = JSONArray()
            for (d in overrideMap.values) arr.put(toJson(d))
            // Same root shape that loadAndApply and importAll read: a version plus a "nodes"
            // array.
            val root = JSONObject().put("version", 1).put("nodes", arr)
            // A write failure is only logged. The in-memory map keeps its changes either way.
            file(context).writeText(root.toString(2))
        } catch (e: Exception) { e.printStackTrace() }
    }

    /** 新增/更新节点 + 立即生效 + 持久化。 */
    fun saveNode(context: Context, def: NodeDef) {
        // Order is map, live database, then disk. The game sees the edit at once, even if the disk
        // write fails.
        overrideMap[def.id] = def
        StoryDatabase.nodes[def.id] = toStoryNode(def)
        save(context)
    }

    // ========== 全量 导出 / 导入（一键） ==========

    /** 一键导出：写到共享目录 Download/storydata/project.json。 */
    fun exportToShared(context: Context): String {
        return try {
            val dir = File(SHARED_DIR)
            // mkdirs returns false when the directory cannot be created. The method then returns a
            // message instead of throwing.
            if (!dir.exists() && !dir.mkdirs()) return "无法创建共享目录（缺“所有文件访问”权限）"
            // Exports the whole StoryDatabase, not just the overrides, so the shared file becomes
            // a complete project.
            if (exportAll(context, sharedFile())) "已写入 storydata/project.json" else "写入失败"
        } catch (e: Exception) { "写入失败：" + (e.message ?: "未知") }
    }

    /** 一键导入：读共享目录 project.json，覆盖到编辑器（并应用到游戏）。 */
    fun importFromShared(context: Context): String {
        val f = sharedFile()
        if (!f.exists()) return "共享目录里还没有 project.json（先去 Agent 点“写入游戏”）"
        // The count is read after importAll has replaced the map with the file's nodes.
        return if (importAll(context, f)) "已导入：" + overrideMap.size + " 个节点生效"
               else "导入失败：JSON 格式错误"
    }

    fun exportAll(context: Context, dest: File): Boolean = try {
        val arr = JSONArray()
        // Goes through fromStoryNode, which keeps each node's code.
        for (n in StoryDatabase.nodes.values) arr.put(toJson(fromStoryNode(n)))
        dest.writeText(JSONObject().put("version", 1).put("nodes", arr).toString(2))
        true
    } catch (e: Exception) { e.printStackTrace(); false }

    fun importAll(context: Context, src: File): Boolean {
        return try {
            val obj = JSONObject(src.readText())
            val arr = obj.optJSONArray("nodes") ?: return false
            // A non-local return: one unparseable entry makes importAll return false before any state
            // changes.
            val list = (0 until arr.length()).map { fromJson(arr.getJSONObject(it)) ?: return false }
            // Drops nodes whose id was missing (blank) or was the literal string "null".
            val clean = list.filter { it.id.isNotBlank() && it.id != "null" }
            if (clean.isEmpty()) return false
            // Replaces both the override layer and the whole live database, then writes the new layer
            // to the internal override file.
            overrideMap.clear(); for (d in clean) overrideMap[d.id] = d
            StoryDatabase.nodes.clear(); for (d in clean) StoryDatabase.nodes[d.id] = toStoryNode(d)
            save(context); true
        } catch (e: Exception) { e.printStackTrace(); false }
    }

    /** 把当前 StoryNode 转回 NodeDef（用于全量导出）。 */
    fun fromStoryNode(n: StoryNode): NodeDef {
        // Checks run in order: minigame, then options, then ending. Example: a node with options
        // and isEnding set becomes "choice", but the isEnding field still carries true, so
        // toStoryNode keeps it an ending.
        val type = when {
            n.pendingMiniGame != null -> "minigame"
            n.options.isNotEmpty() -> "choice"
            n.isEnding -> "ending"
            else -> "story"
        }
        return NodeDef(
            id = n.id,
            title = n.title,
            type = type,
            image = n.imagePath,
            sentences = n.sentences,
            sentenceImages = n.sentenceImages,
            options = n.options.map { OptionDef(it.text, it.targetId) },
            next = n.nextId,
            isEnding = n.isEnding,
            endingTitle = n.endingTitle,
            miniGame = n.pendingMiniGame?.name,
            miniGameWin = n.miniGameWinId,
            miniGameLose = n.miniGameLoseId,
            code = n.code
        )
    }

    /** 编辑器图片存放目录（/files/editor_images）。 */
    fun editorImageDir(context: Context): File =
        File(context.filesDir, "editor_images").apply { if (!exists()) mkdirs() }

    // ========== 树结构分析（按跳转关联） ==========

    data class TreeRow(
        val nodeId: String,
        val depth: Int,
        val isLastChild: Boolean,
        val expandedBefore: List<Boolean>
    )

    fun buildTree(): List<TreeRow> {
        val out = mutableListOf<TreeRow>()
        val visited = hashSetOf<String>()
        /**
         * S1 is rooted first. Remaining unvisited ids follow as their own roots, in lexicographic
         * order, so "S10" sorts before "S2".
         */
        buildTreeDfs(visited, out, "S1", 0, true, emptyList())
        for (id in StoryDatabase.nodes.keys.sorted()) {
            if (id !in visited) buildTreeDfs(visited, out, id, 0, true, emptyList())
        }
        return out
    }

    /**
     * Children come in order: options, next, win, lose. distinct removes repeats, so two options
     * both pointing to S5 give one child.
     */
    private fun buildTreeChildrenOf(id: String): List<String> {
        val n = StoryDatabase.nodes[id] ?: return emptyList()
        val list = mutableListOf<String>()
        n.options.forEach { if (it.targetId.isNotBlank()) list += it.targetId }
        n.nextId?.takeIf { it.isNotBlank() }?.let { list += it }
        n.miniGameWinId?.takeIf { it.isNotBlank() }?.let { list += it }
        n.miniGameLoseId?.takeIf { it.isNotBlank() }?.let { list += it }
        return list.distinct()
    }

    /** 递归建树。visited 只阻止「同一子树重复递归」，但每个引用都独立显示一行。 */
    private fun buildTreeDfs(
        visited: MutableSet<String>, out: MutableList<TreeRow>,
        id: String, depth: Int, isLastChild: Boolean, expanded: List<Boolean>
    ) {
        // Ids that point to nodes not in the database produce no row.
        if (StoryDatabase.nodes[id] == null) return
        // 每次引用都独立显示一行（哪怕是重复节点）。
        // visited 只用来阻止「同一个子树被递归遍历两遍」（环检测 / 防爆炸）。
        val alreadyExpanded = id in visited
        // The row is added before the visited check, so a repeated reference is still shown but is
        // not expanded again.
        out += TreeRow(id, depth, isLastChild, expanded)
        // Rows can reach depth 41, but nodes at depth 41 are not expanded. This bounds recursion
        // on long chains.
        if (alreadyExpanded || depth > 40) return
        // The node is marked before its children are visited, so a cycle back to an ancestor shows
        // that ancestor once more and then stops.
        visited += id
        val children = buildTreeChildrenOf(id)
        children.forEachIndexed { i, cid ->
            buildTreeDfs(visited, out, cid, depth + 1, i == children.size - 1,
                expanded + (i != children.size - 1))
        }
    }

    /**
     * Any unrecognised type string gets the story label.
     */
    fun typeLabel(type: String): String = when (type) {
        "choice" -> "选择"
        "ending" -> "结局"
        "minigame" -> "小游戏"
        else -> "剧情"
    }

    // ============================================================
    //                         多剧情项目存档
    // ============================================================

    fun storiesDir(context: Context): File = File(context.filesDir, "stories").apply { if (!exists()) mkdirs() }

    /**
     * The canonical-parent check rejects names that would leave the stories directory. Example:
     * "../x" resolves outside it, so require throws IllegalArgumentException, which callers catch.
     */
    private fun storyFile(context: Context, name: String): File {
        val dir = storiesDir(context)
        val f = File(dir, "$name.json")
        require(f.canonicalFile.parentFile == dir.canonicalFile) { "invalid story name: $name" }
        return f
    }

    /**
     * Returns -1 for an unreadable file or invalid JSON, and 0 when there is no "nodes" array.
     */
    private fun countNodes(f: File): Int = try {
        JSONObject(f.readText()).optJSONArray("nodes")?.length() ?: 0
    } catch (e: Exception) { -1 }

    fun listSaved(context: Context): List<StoryInfo> {
        val out = mutableListOf<StoryInfo>()
        try {
            storiesDir(context).listFiles()?.forEach { f ->
                if (f.isFile && f.name.endsWith(".json"))
                    out += StoryInfo(f.name.removeSuffix(".json"), countNodes(f), f.absolutePath, "已保存")
            }
        } catch (_: Exception) {}
        // Sorted by name, so autoLoadOnStart's fallback picks the alphabetically first project.
        return out.sortedBy { it.name }
    }

    fun saveAsStory(context: Context, name: String): Boolean = try {
        // Blank names are rejected. The file name and currentStory both use the trimmed name.
        if (name.isBlank()) false
        else {
            val arr = JSONArray().also { a ->
                for (n in StoryDatabase.nodes.values) a.put(toJson(fromStoryNode(n)))
            }
            val root = JSONObject().put("version", 1).put("name", name).put("nodes", arr)
            storyFile(context, name.trim()).writeText(root.toString(2))
            currentStory = name.trim()
            rememberStory(context, name.trim())
            true
        }
    } catch (e: Exception) { false }

    /**
     * apply() writes the preference asynchronously.
     */
    private fun rememberStory(context: Context, name: String) {
        context.getSharedPreferences(PREF_EDITOR, Context.MODE_PRIVATE)
            .edit().putString(KEY_STORY, name).apply()
    }

    fun autoLoadOnStart(context: Context): Boolean {
        return try {
            val sp = context.getSharedPreferences(PREF_EDITOR, Context.MODE_PRIVATE)
            // A missing key gives "", which counts as blank and leads to the fallback branch.
            val saved = sp.getString(KEY_STORY, "").orEmpty()
            // storyFile throws for a stored name that leaves the directory; the outer catch turns
            // that into false.
            if (saved.isNotBlank() && storyFile(context, saved).exists()) {
                loadStory(context, saved)
            } else {
                val first = listSaved(context).firstOrNull()
                if (first != null) loadStory(context, first.name) else false
            }
        } catch (e: Exception) { false }
    }

    /**
     * Prefers S1. Otherwise it returns the first key, in the map's iteration order, that no jump
     * points to. If every node is a target, as in a pure cycle, it returns the first non-blank
     * key. It returns null for an empty database.
     */
    fun resolveStartNode(): String? {
        val nodes = StoryDatabase.nodes
        if (nodes.isEmpty()) return null
        if (nodes.containsKey("S1")) return "S1"
        val referenced = hashSetOf<String>()
        for (n in nodes.values) {
            n.options.forEach { if (it.targetId.isNotBlank()) referenced += it.targetId }
            n.nextId?.let { if (it.isNotBlank()) referenced += it }
            n.miniGameWinId?.let { if (it.isNotBlank()) referenced += it }
            n.miniGameLoseId?.let { if (it.isNotBlank()) referenced += it }
        }
        val entry = nodes.keys.firstOrNull { it.isNotBlank() && it !in referenced }
        return entry ?: nodes.keys.firstOrNull { it.isNotBlank() }
    }

    fun loadStory(context: Context, name: String): Boolean {
        // An invalid name gives false instead of an exception.
        val f = try { storyFile(context, name) } catch (e: Exception) { return false }
        if (!f.exists()) return false
        // currentStory and the preference change only when the import succeeds.
        return if (importAll(context, f)) {
            currentStory = name
            rememberStory(context, name)
            true
        } else false
    }

    fun deleteStory(context: Context, name: String): Boolean {
        val f = try { storyFile(context, name) } catch (e: Exception) { return false }
        // delete returns false for a missing file, and then nothing else changes. Deleting the
        // current project reverts the game to the built-in default.
        val ok = f.delete()
        if (ok && currentStory == name) applyDefault(context)
        return ok
    }

    /**
     * Deletes the internal override file so loadAndApply no longer re-reads it. The shared
     * project.json is not touched.
     */
    fun applyDefault(context: Context) {
        overrideMap.clear()
        StoryDatabase.restoreDefault()
        currentStory = DEFAULT_STORY
        try { file(context).delete() } catch (_: Exception) {}
    }

    fun scanImportables(context: Context): List<StoryInfo> {
        val out = mutableListOf<StoryInfo>()
        // Candidate order matters: the duplicate-path check keeps the first entry, so an earlier
        // source label wins.
        val cands = buildList {
            add(File(SHARED_DIR, "project.json") to "剧情Agent共享")
            add(File(LEGACY_DIR, "project.json") to "旧共享目录")
            // listFiles returns null when a directory is missing or unreadable, so ?. leaves that
            // source out without an error.
            File(SHARED_DIR, "stories").listFiles()
                ?.filter { it.isFile && it.name.endsWith(".json") }?.forEach { add(it to "共享stories") }
            File("/storage/emulated/0/Download").listFiles()
                ?.filter { it.isFile && it.name.endsWith(".json") }?.forEach { add(it to "Download") }
            File(SHARED_DIR).listFiles()
                ?.filter { it.isFile && it.name.endsWith(".zip", ignoreCase = true) }?.forEach { add(it to "共享ZIP") }
            File("/storage/emulated/0/Download").listFiles()
                ?.filter { it.isFile && it.name.endsWith(".zip", ignoreCase = true) }?.forEach { add(it to "Download ZIP") }
            File(SHARED_DIR, "stories").listFiles()
                ?.filter { it.isFile && it.name.endsWith(".zip", ignoreCase = true) }?.forEach { add(it to "共享ZIP") }
            add(File(context.filesDir, "story_export.json") to "本机导出")
        }
        for ((f, src) in cands) {
            // Zips are counted through their inner project.json, other files by parsing. n > 0
            // drops empty files and unreadable ones (-1).
            if (!f.exists()) continue
            val n = if (f.name.endsWith(".zip", ignoreCase = true)) countNodesInZip(f) else countNodes(f)
            if (n > 0 && out.none { it.path == f.absolutePath })
                // Only one of the ".json" or ".zip" suffixes can match, so the name loses just its
                // extension. The ".zip" check here is case-sensitive.
                out += StoryInfo(f.name.removeSuffix(".json").removeSuffix(".zip"), n, f.absolutePath, src)
        }
        return out
    }

    /**
     * Uses the first entry whose name ends with project.json at any depth. Returns -1 when there
     * is none or the JSON is invalid.
     */
    private fun countNodesInZip(f: File): Int = try {
        ZipFile(f).use { zip ->
            val entry = zip.entries().asSequence().firstOrNull { it.name.endsWith("project.json") }
                ?: return@use -1
            val txt = zip.getInputStream(entry).use { String(it.readBytes(), Charsets.UTF_8) }
            JSONObject(txt).optJSONArray("nodes")?.length() ?: 0
        }
    } catch (e: Exception) { -1 }

    private fun importZip(context: Context, zipPath: String, dest: File): Boolean {
        return try {
            // Images always go to the shared images directory, wherever dest points.
            val imgDir = File(SHARED_DIR, "images").apply { if (!exists()) mkdirs() }
            var jsonText: String? = null
            ZipFile(File(zipPath)).use { zip ->
                val entries = zip.entries()
                while (entries.hasMoreElements()) {
                    val e = entries.nextElement()
                    if (e.isDirectory) continue
                    val name = e.name
                    val lower = name.lowercase()
                    // If the archive has several project.json entries, the last one in archive
                    // order is used.
                    if (name.endsWith("project.json")) {
                        jsonText = zip.getInputStream(e).use { String(it.readBytes(), Charsets.UTF_8) }
                    } else if (lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg") ||
                               lower.endsWith(".webp") || lower.endsWith(".gif")) {
                        // 保持zip里的 images/xxx 相对结构写到共享目录；含 ".." 的路径只取文件名
                        val rel = if (name.startsWith("images/") && name.split('/').none { it == ".." }) File(SHARED_DIR, name)
                                  else File(imgDir, name.substringAfterLast('/'))
                        rel.parentFile?.mkdirs()
                        zip.getInputStream(e).use { input -> rel.outputStream().use { input.copyTo(it) } }
                    }
                }
            }
            // A zip without project.json returns false. Images already extracted stay on disk.
            val txt = jsonText ?: return false
            dest.writeText(txt)
            true
        } catch (e: Exception) { false }
    }

    fun importAsStory(context: Context, srcPath: String, name: String): Boolean {
        val src = File(srcPath)
        if (!src.exists() || name.isBlank()) return false
        return try {
            val dest = storyFile(context, name.trim())
            // Written beside the project first, so that only a file importAll accepts replaces an
            // existing project of the same name.
            val part = File(dest.path + ".part")
            // The extension check is case-insensitive, matching the zip filters used when
            // scanning.
            if (srcPath.lowercase().endsWith(".zip")) {
                if (!importZip(context, srcPath, part)) return false
            } else {
                val text = src.readText()
                // Before importing, the file is only checked for a "nodes" array.
                if (JSONObject(text).optJSONArray("nodes") == null) return false
                part.writeText(text)
            }
            val ok = importAll(context, part)
            if (ok) { part.renameTo(dest); currentStory = name.trim(); rememberStory(context, name.trim()) }
            else part.delete()
            ok
        } catch (e: Exception) { false }
    }
}
