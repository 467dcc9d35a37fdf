package com.zalvebex.mod

import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** The built-in story as the game reads it: StoryDatabase after its builders ran. */
@RunWith(AndroidJUnit4::class)
class StoryDatabaseTest {
    @get:Rule val env = TestEnv.Setup()

    @Test
    fun builtInStoryStartsAtS1AndItsLinksJoinUp() {
        assertEquals("S1", EditorData.resolveStartNode())
        assertEquals(StoryDatabase.defaultSnapshot, StoryDatabase.nodes)
        val targets = StoryDatabase.nodes.values.flatMap { n ->
            n.options.map { it.targetId } + listOfNotNull(n.nextId, n.miniGameWinId, n.miniGameLoseId)
        }.toSet()
        assertEquals(setOf("BAI_S7", "CAI_S7"), targets - StoryDatabase.nodes.keys)
        // every node is reached from S1 through the links the game follows (S21_LOVE is routed
        // by the view model to the line's TAN_S21 / BAI_S21), but S24, the ending of the line
        // that starts at CAI_S7
        val reached = mutableSetOf("S1")
        val todo = ArrayDeque(listOf("S1"))
        while (todo.isNotEmpty()) StoryDatabase.get(todo.removeFirst())?.let { n ->
            (n.options.map { it.targetId } + listOfNotNull(n.nextId, n.miniGameWinId, n.miniGameLoseId) +
                (if (n.id == "S21_LOVE") listOf("TAN_S21", "BAI_S21") else emptyList()))
                .filter { it in StoryDatabase.nodes && reached.add(it) }.forEach { todo += it }
        }
        assertEquals(StoryDatabase.nodes.keys - "S24", reached)
    }

    @Test
    fun everyPictureTheStoryNamesIsInTheAssets() {
        val paths = StoryDatabase.nodes.values.flatMap { it.sentenceImages + it.imagePath }.toSet()
        for (p in paths) TestEnv.ctx.assets.open(p).close()
        assertTrue(paths.size > 200)
    }

    @Test
    fun restoreDefaultDropsImportedNodes() {
        StoryDatabase.nodes.clear()
        StoryDatabase.nodes["X"] = StoryNode("X", "x", "", listOf("x"))
        StoryDatabase.restoreDefault()
        assertEquals(StoryDatabase.defaultSnapshot, StoryDatabase.nodes)
        assertEquals("S1", StoryDatabase.startNode()?.id)
    }
}
