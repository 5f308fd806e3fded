package com.melrano.count

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** The chat's jobs as a user does them, through MainChatActivity and ChatViewModel. */
class ChatJobsTest : ChatTestBase() {

    @Test
    fun openChatShowsDetailsAndHistory() {
        signIn()
        chat.records += standin.ChatRecord(1, user.id, 101, 1, "早", "苏晴：早呀")
        val activity = openChat()
        waitFor { activity.listText().takeIf { "苏晴：早呀" in it } }
        assertTrue(activity.listText().contains("温柔的邻家女孩"))
        assertEquals("苏晴", activity.binding.name.text.toString())
    }

    @Test
    fun sendMessageShowsTheReply() {
        val activity = openChat()
        activity.send("你好")
        waitFor { activity.listText().takeIf { "你说「你好」" in it } }
        assertEquals(1, chat.records.size)
        assertEquals("", activity.binding.messageInput.text.toString())
    }

    @Test
    fun emptyMessageIsNotSent() {
        val activity = openChat()
        activity.send("   ")
        run(500)
        assertEquals(0, server.hits("content/singleChat/completions"))
    }
}
