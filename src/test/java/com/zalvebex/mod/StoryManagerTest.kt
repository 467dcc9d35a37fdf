/*
 * The story manager (剧情), opened from the menu with every achievement in the save so that the
 * password gate is skipped: saved projects, import of found files under a name, one-click
 * exchange of project.json, fetch by share code from the stand-in, the node tree and try-play.
 * Files put under /storage/emulated/0/Download are removed after each test.
 */
package com.zalvebex.mod

import android.os.Environment
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import java.io.FileOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry
import org.apache.commons.compress.archivers.sevenz.SevenZOutputFile
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/**
 * Runs against the live activity with every achievement saved, so 剧情 opens the manager with no
 * password step; files go to the app's stories folder and the shared folder, and cleanUp removes
 * the shared ones.
 */
@RunWith(AndroidJUnit4::class)
class StoryManagerTest {
    /**
     * Order 0 writes the save before the compose rule launches MainActivity, so it exists when the
     * app starts.
     */
    @get:Rule(order = 0) val env = TestEnv.Setup(before = { ctx ->
        SaveManager(ctx).saveProgress("S1", "", AchievementConfig.achievements.map { it.id }.toSet())
    })
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    private val shared = File(EditorData.SHARED_DIR)
    /**
     * Every file a test may leave under the shared folder, used by index: 0 story, 1 empty
     * project, 2 pack zip, 3 the pack's image, 4 the fetched zip's image, 5 project.json, 6 bad
     * project, 7 zip of the bad project.
     */
    private val mine = listOf(
        File(shared, "stories/mgrtest_story.json"), File(shared, "stories/mgrtest_empty.json"),
        File(shared, "mgrtest_pack.zip"), File(shared, "images/mgrtest_pic.png"),
        File(shared, "images/mgrfetch_pic.png"), File(shared, "project.json"),
        File(shared, "stories/mgrtest_bad.json"), File(shared, "mgrtest_zipbad.zip"))

    @After
    fun cleanUp() {
        mine.forEach { it.delete() }
        // the folders go too when nothing else is left in them
        File(shared, "stories").delete()
        // Walks up from images to the root; File.delete removes a folder only when it is empty, so
        // each non-empty parent stays and the loop moves on.
        var d: File? = File(shared, "images")
        while (d != null && d.path != "/") { d.delete(); d = d.parentFile }
    }

    /** A project file: [ids] chained by next, each with one sentence; [last] adds fields to the last node. */
    private fun project(vararg ids: String, last: String = "") = """{"version":1,"nodes":[""" +
        ids.mapIndexed { i, id ->
            val next = if (i < ids.size - 1) ""","next":"${ids[i + 1]}"""" else last
            """{"id":"$id","title":"$id 标题","image":"","sentences":["第一句"]$next}"""
        }.joinToString(",") + "]}"

    /**
     * Returns a boolean so it can be used in waits; the second argument turns on substring
     * matching.
     */
    private fun exists(text: String, substring: Boolean = false) =
        rule.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()

    /**
     * index picks one of several same-label buttons, one per saved row; savedIndex supplies it
     * from the position in EditorData.listSaved.
     */
    private fun click(text: String, index: Int = 0) {
        rule.onAllNodesWithText(text)[index].performScrollTo().performClick()
        rule.waitForIdle()
    }

    /**
     * The field is found by its label text.
     */
    private fun type(label: String, value: String) =
        rule.onNodeWithText(label).performScrollTo().performTextReplacement(value)

    /**
     * Yields -1 when no saved project has that name.
     */
    private fun savedIndex(name: String) = EditorData.listSaved(rule.activity).indexOfFirst { it.name == name }

    private fun openManager() {
        rule.waitUntil(10_000) { exists("剧情") }
        rule.onNodeWithText("剧情").performClick()
        // The 📚 剧情管理 heading marks the manager as open.
        rule.waitUntil(10_000) { exists("📚 剧情管理") }
    }

    @Test
    fun savedProjectsSaveAsListLoadDeleteAndRestoreDefault() {
        val dir = EditorData.storiesDir(rule.activity)
        // Two nodes, S1 then X2, with an HTML game in X2's code field that later shows up in the
        // copy.
        File(dir, "b_two.json").writeText(project("S1", "X2", last = ""","code":"<p>小游戏</p>""""))
        File(dir, "c_bad.json").writeText("{ not json")
        openManager()
        // b_two lists as 2 个节点, and the broken c_bad as 无法读取.
        rule.onNodeWithText("2 个节点").assertExists()
        rule.onNodeWithText("无法读取").assertExists()

        click("恢复默认")
        rule.onNodeWithText("当前剧情：默认剧情").assertExists()
        // S6 is a node of the built-in story, so its presence shows the default came back.
        assertTrue(StoryDatabase.nodes.containsKey("S6"))

        click("载入", savedIndex("b_two"))
        rule.onNodeWithText("当前剧情：b_two").assertExists()
        // Loading replaces the nodes with exactly the project's two.
        assertEquals(setOf("S1", "X2"), StoryDatabase.nodes.keys)

        type("新名字", "d_copy")
        click("另存为")
        rule.onNodeWithText("当前剧情：d_copy").assertExists()
        // The list row, not the name field that also holds d_copy.
        rule.onNode(hasText("d_copy") and !hasSetTextAction()).assertExists()
        val copied = JSONObject(File(dir, "d_copy.json").readText()).getJSONArray("nodes")
        assertEquals(2, copied.length())
        // a node's HTML game is saved with it
        assertEquals("<p>小游戏</p>", copied.getJSONObject(1).optString("code"))

        click("删除", savedIndex("d_copy"))
        rule.onNode(hasText("d_copy") and !hasSetTextAction()).assertDoesNotExist()
        assertTrue(!File(dir, "d_copy.json").exists())
        // deleting the current project falls back to the built-in story
        rule.onNodeWithText("当前剧情：默认剧情").assertExists()
        assertTrue(StoryDatabase.nodes.containsKey("S6"))
    }

    @Test
    fun foundJsonAndZipAreImportedUnderANameAndShowInTheTree() {
        File(shared, "stories").mkdirs()
        // The option back to S1 makes M2 a choice node, shown as 选择 in the tree.
        mine[0].writeText(project("S1", "M2", last = ""","options":[{"text":"回去","target":"S1"}]"""))
        // A project with no nodes is not offered for import.
        mine[1].writeText("""{"version":1,"nodes":[]}""")
        // A zip with project.json and an image, which import unpacks into the shared images
        // folder.
        ZipOutputStream(FileOutputStream(mine[2])).use { z ->
            z.putNextEntry(ZipEntry("project.json")); z.write(project("Z1", "Z2").toByteArray()); z.closeEntry()
            z.putNextEntry(ZipEntry("images/mgrtest_pic.png")); z.write(byteArrayOf(1, 2, 3)); z.closeEntry()
        }
        // A node that is a number rather than an object, which import rejects; mine[7] wraps the
        // same text in a zip.
        mine[6].writeText("""{"version":1,"nodes":[1]}""")
        ZipOutputStream(FileOutputStream(mine[7])).use { z ->
            z.putNextEntry(ZipEntry("project.json")); z.write(mine[6].readBytes()); z.closeEntry()
        }
        openManager()
        rule.onNodeWithText("mgrtest_story", substring = true).assertExists()
        rule.onNodeWithText("mgrtest_pack", substring = true).assertExists()
        rule.onNodeWithText("mgrtest_empty", substring = true).assertDoesNotExist()

        // Clicking a found file opens the import form.
        rule.onNodeWithText("mgrtest_story", substring = true).performScrollTo().performClick()
        type("导入为", "导入甲")
        click("确认导入")
        rule.onNodeWithText("已导入为「导入甲」").assertExists()
        rule.onNodeWithText("当前剧情：导入甲").assertExists()
        // the imported choice node shows under S1 with its type
        rule.onNodeWithText("└─ M2").assertExists()
        rule.onNodeWithText("M2 标题 · 选择").assertExists()

        rule.onNodeWithText("mgrtest_pack", substring = true).performScrollTo().performClick()
        // the name field comes preset to the file's name
        rule.onNode(hasSetTextAction() and hasText("mgrtest_pack")).assertExists()
        type("导入为", "导入乙")
        click("确认导入")
        rule.onNodeWithText("已导入为「导入乙」").assertExists()
        assertEquals(setOf("Z1", "Z2"), StoryDatabase.nodes.keys)
        // The pack's image reached the shared images folder.
        assertTrue(mine[3].exists())
        rule.onNodeWithText("导入甲").assertExists()
        rule.onNodeWithText("导入乙").assertExists()

        // a file that importAll rejects leaves the project of that name as it was
        for ((file, name) in listOf("mgrtest_bad" to "导入甲", "mgrtest_zipbad" to "导入乙")) {
            rule.onNodeWithText(file, substring = true).performScrollTo().performClick()
            type("导入为", name)
            click("确认导入")
            rule.onNodeWithText("导入失败：文件无效或名字为空").assertExists()
        }
        val dir = EditorData.storiesDir(rule.activity)
        // The failed imports left the earlier files of the same names in place.
        assertTrue(File(dir, "导入甲.json").readText().contains("M2"))
        assertTrue(File(dir, "导入乙.json").readText().contains("Z2"))
    }

    @Test
    fun oneClickExportThenImportOfProjectJson() {
        // With no project.json in the shared folder, 一键导入 reports it missing.
        mine[5].delete()
        openManager()
        click("一键导入")
        rule.onNodeWithText("共享目录里还没有 project.json", substring = true).assertExists()

        // Node count before export, used to check both directions.
        val n = StoryDatabase.nodes.size
        click("一键导出")
        rule.onNodeWithText("已写入 storydata/project.json").assertExists()
        assertEquals(n, JSONObject(mine[5].readText()).getJSONArray("nodes").length())
        rule.onNodeWithText("剧情Agent共享", substring = true).assertExists()

        click("一键导入")
        rule.onNodeWithText("已导入：$n 个节点生效").assertExists()
        // Import loads each node as an override, n of them.
        assertEquals(n, EditorData.overrides.size)
    }

    @Test
    fun fetchByShareCodeOfJsonZipAnd7z() {
        // The server serves files from this folder by share code, the file name without its
        // extension.
        val share = File(TestEnv.dataDir, "share").apply { mkdirs() }
        File(share, "mgrjson.json").writeText(project("J1", "J2"))
        ZipOutputStream(FileOutputStream(File(share, "mgrzip.zip"))).use { z ->
            z.putNextEntry(ZipEntry("project.json")); z.write(project("P1").toByteArray()); z.closeEntry()
            z.putNextEntry(ZipEntry("images/mgrfetch_pic.png")); z.write(byteArrayOf(1, 2, 3)); z.closeEntry()
        }
        // Each 7z entry is named and sized, then written and closed before the next one.
        SevenZOutputFile(File(share, "mgr7z.7z")).use { s ->
            for ((name, data) in listOf("project.json" to project("Q1", "Q2", "Q3").toByteArray(),
                                        "images/mgr7z_pic.png" to byteArrayOf(4, 5, 6))) {
                s.putArchiveEntry(SevenZArchiveEntry().apply { this.name = name; size = data.size.toLong() })
                s.write(data); s.closeArchiveEntry()
            }
        }
        openManager()

        // Types the code, asks for it, and waits up to 10 s for the message naming the result.
        fun fetch(code: String, message: String) {
            type("分享口令", code)
            click("拉取")
            rule.waitUntil(10_000) { exists(message, substring = true) }
        }
        fetch("mgrjson", "已导入口令剧本「mgrjson」")
        assertEquals(setOf("J1", "J2"), StoryDatabase.nodes.keys)
        // A fetched project is saved as 口令- plus the code.
        rule.onNodeWithText("口令-mgrjson").assertExists()

        fetch("mgrzip", "已导入带图剧本包「mgrzip」")
        assertEquals(setOf("P1"), StoryDatabase.nodes.keys)
        // The zip's image is unpacked into the shared images folder.
        assertTrue(mine[4].exists())

        fetch("mgr7z", "已导入 7z 剧本包「mgr7z」（含图）")
        assertEquals(setOf("Q1", "Q2", "Q3"), StoryDatabase.nodes.keys)
        // The 7z image lands under Download/storydata/images of external storage.
        assertTrue(File(Environment.getExternalStorageDirectory(), "Download/storydata/images/mgr7z_pic.png").exists())
        rule.onNodeWithText("口令-mgr7z").assertExists()

        // An unknown code gets HTTP 404 from the server, and the message quotes it.
        fetch("nosuchcode", "拉取失败：口令不存在或服务器没开（HTTP 404）")
    }

    @Test
    fun treeShowsS1AtTheRootWithItsChainBeneath() {
        openManager()
        // Tree rows indent three spaces per level before └─, so S4 at depth 3 reads six spaces,
        // then └─ S4.
        rule.onNodeWithText("S1").assertExists()
        rule.onNodeWithText("└─ S2").assertExists()
        rule.onNodeWithText("   └─ S3").assertExists()
        rule.onNodeWithText("      └─ S4").assertExists()
        // Each node's caption reads id · title · type.
        rule.onNodeWithText("S2 · 午饭 · 剧情").assertExists()
    }

    @Test
    fun tryPlayPlaysTheLoadedStory() {
        File(EditorData.storiesDir(rule.activity), "play_me.json").writeText(project("A1", "A2"))
        openManager()
        // Restores the built-in story first, then loads play_me.
        click("恢复默认")
        click("载入", savedIndex("play_me"))
        click("试玩")
        // Try-play switches to play mode at the project's first node, A1.
        assertEquals(MainActivity.MODE_PLAY, rule.activity.screenMode)
        assertEquals("A1", rule.activity.viewModel.state.value.currentNodeId)
    }
}
