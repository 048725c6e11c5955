/*
 * Checks ClefExerciseService.verifyUserAnswer against an expected answer of two notes, "c/4" then
 * "e/4". Each call passes every note entered so far, and the result read from getUserAnswerData
 * reports a partial, full or wrong answer along with the notes to show.
 */
package com.fenreria.francisco.eargym.model.services.customServices

import answers.Answer
import app.exercise.GeneratedData
import com.fenreria.francisco.eargym.model.services.BaseActivityService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ClefExerciseServiceTest {

    /** Notes are entered one by one: a right note before the last one is only a partial answer. */
    @Test
    fun eachRightNoteShowsTheNotesEnteredAndOnlyTheLastCompletes() {
        val service = ClefExerciseService()
        val expected = GeneratedData().apply { firstVexFlowArrayNotes = arrayListOf(arrayListOf("c/4"), arrayListOf("e/4")) }
        // The field is declared on BaseActivityService, so getDeclaredField must be called on that
        // class rather than on the subclass.
        BaseActivityService::class.java.getDeclaredField("expectedAnswerData").apply { isAccessible = true }.set(service, expected)

        // Id 24 is C4, the first expected note, so the answer stays partial until the second
        // arrives.
        service.verifyUserAnswer(Answer(arrayListOf<Int?>(24)), null)
        with(service.getUserAnswerData().blockingFirst()) {
            assertTrue(isUserAnswerPartialCorrect)
            assertFalse(isUserAnswerCorrect)
            assertEquals(listOf(listOf("c/4")), firstVexFlowArrayNotes)
        }
        // 24 and 28 are C4 and E4, matching both notes, so the answer is complete and both are
        // shown.
        service.verifyUserAnswer(Answer(arrayListOf<Int?>(24, 28)), null)
        with(service.getUserAnswerData().blockingFirst()) {
            assertTrue(isUserAnswerCorrect)
            assertEquals(listOf(listOf("c/4"), listOf("e/4")), firstVexFlowArrayNotes)
        }
        // 29 is F4, not E4, so a wrong later note leaves neither a full nor a partial result.
        service.verifyUserAnswer(Answer(arrayListOf<Int?>(24, 29)), null)
        with(service.getUserAnswerData().blockingFirst()) {
            assertFalse(isUserAnswerCorrect || isUserAnswerPartialCorrect)
            assertEquals(listOf("blue"), firstArrayColors)
        }
    }
}
