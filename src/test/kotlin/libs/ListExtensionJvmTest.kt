/*
 * Runs in the plain JVM category and pins three list extensions by example: replace, trimEdges and
 * anyUnique.
 */
package libs

import com.zenletia.zenletia.android.PlainJvm
import libs.Extensions.anyUnique
import libs.Extensions.replace
import libs.Extensions.trimEdges
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.experimental.categories.Category

@Category(PlainJvm::class)
class ListExtensionJvmTest {
    @Test
    fun replaceTakesTheFirstSlotOfTheReplacedElements() {
        val list = mutableListOf("a", "b", "c", "b")
        assertTrue(list.replace(listOf("b"), "x"))
        // Both b's go, and x takes the first one's slot, so the list shrinks from four elements to
        // three.
        assertEquals(listOf("a", "x", "c"), list)
        assertFalse(list.replace(listOf("z"), "y"))
        assertEquals(listOf("a", "x", "c"), list)
    }

    @Test
    fun edgesAndSymmetricDifference() {
        assertEquals(listOf(2, 3), listOf(1, 2, 3, 4).trimEdges())
        assertEquals(emptyList<Int>(), listOf(1, 2).trimEdges())
        // 2 is in both lists, even twice in the first, so only 1 and 4 remain.
        assertEquals(listOf(1, 4), listOf(1, 2, 2).anyUnique(listOf(2, 4)))
    }
}
