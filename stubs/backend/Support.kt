/*
 * Stand-in for the broker's backend, used by runs and tests (not the real server).
 * Support tickets and live chat: the client's messages with attachments, read receipts, unread
 * counts, closing, and a support agent that reads, types and answers after a short delay, all
 * pushed on the `support` channel.
 */
package com.brinolix.client.stubs.backend

import kotlinx.serialization.json.JsonObject
import java.time.Duration
import java.time.Instant

/** One message in a ticket (SupportMessageDto). */
internal class Message(
    val id: String, val clientMessageId: String?, val authorType: String, val authorName: String, val body: String,
    val attachments: List<StoredFile>,
) : Wire {
    val createdAt: Instant = Instant.now()
    var readAt: Instant? = null
    override fun json() = obj(
        "id" to id, "clientMessageId" to clientMessageId, "authorType" to authorType, "authorName" to authorName, "body" to body,
        "attachments" to attachments, "isInternal" to false, "createdAt" to createdAt, "readAt" to readAt,
    )
}

/** A support ticket or live chat (SupportTicketDto / SupportTicketDetailDto). */
internal class Ticket(val id: String, val number: Long, val client: Client, val subject: String, val category: String,
    val channel: String) : Wire {
    val createdAt: Instant = Instant.now()
    var updatedAt: Instant = createdAt
    var status = "NEW"
    var firstRespondedAt: Instant? = null
    var resolvedAt: Instant? = null
    var closedAt: Instant? = null
    val messages = mutableListOf<Message>()
    var replyDue = false
    val unread get() = messages.count { it.authorType != "CLIENT" && it.readAt == null }
    val open get() = status != "CLOSED"

    override fun json() = obj(
        "id" to id, "number" to number, "subject" to subject, "category" to category, "priority" to "NORMAL", "status" to status,
        "channel" to channel, "unreadCount" to unread, "slaFirstResponseDueAt" to createdAt + Duration.ofHours(4),
        "slaResolutionDueAt" to createdAt + Duration.ofHours(48), "firstRespondedAt" to firstRespondedAt,
        "resolvedAt" to resolvedAt,
        "closedAt" to closedAt, "lastMessageAt" to (messages.lastOrNull()?.createdAt ?: createdAt), "createdAt" to createdAt,
        "updatedAt" to updatedAt,
    )

    fun detail() = JsonObject(json() + ("messages" to js(messages)))
}

private const val AGENT = "Alex from Support"
private val TOPIC_CATEGORY = mapOf("ACCOUNT" to "ACCOUNT", "DEPOSIT" to "FUNDS", "WITHDRAWAL" to "FUNDS", "TRADING" to "TRADING",
    "OTHER" to "OTHER")

private fun State.ticketEvent(t: Ticket, event: String, data: JsonObject) = hub.event(t.client.id, "support", event, data)

/** Adds a message to [t] and pushes it. */
internal fun State.post(t: Ticket, author: String, name: String, body: String, files: List<StoredFile>,
    clientMessageId: String? = null): Message {
    val m = Message(id("msg"), clientMessageId, author, name, body, files)
    t.messages += m
    t.updatedAt = m.createdAt
    ticketEvent(t, "TICKET_MESSAGE", obj("ticketId" to t.id, "message" to m))
    return m
}

/** The agent reads the client's messages, types, then answers (once per burst of client messages). */
internal fun State.agentReply(t: Ticket) {
    if (t.replyDue) return
    t.replyDue = true
    val delay = if (t.channel == "CHAT") 1_000L else config.reviewDelayMillis
    later(delay) {
        val now = Instant.now()
        val unread = t.messages.filter { it.authorType == "CLIENT" && it.readAt == null }
        unread.forEach { it.readAt = now }
        ticketEvent(t, "MESSAGES_READ", obj("ticketId" to t.id, "readerType" to "STAFF", "readAt" to now,
            "messageIds" to unread.map { it.id }))
        ticketEvent(t, "TYPING", obj("ticketId" to t.id, "authorType" to "STAFF", "authorName" to AGENT, "staffId" to "staff_1"))
        later(1_500) {
            t.replyDue = false
            if (!t.open) return@later
            val first = t.firstRespondedAt == null
            post(t, "STAFF", AGENT,
                if (first) "Hi ${t.client.firstName}, thanks for contacting us about \"${t.subject}\". I'm looking into it now."
                else "Thanks, ${t.client.firstName}. I've noted that and passed it on. Is there anything else I can help with?",
                emptyList())
            if (first) t.firstRespondedAt = Instant.now()
            t.status = "WAITING_CLIENT"
            ticketEvent(t, "TICKET_UPDATED", obj("ticket" to t))
            if (t.channel != "CHAT") notify(t.client, "SUPPORT", "New reply on ticket #${t.number}", t.subject,
                "/support/tickets/${t.id}")
        }
    }
}

private fun State.attachments(c: Call): List<StoredFile> {
    val ids = c.body.strings("attachmentFileIds")
    if (ids.size > 5) throw invalid("attachmentFileIds", "Attach up to 5 files")
    return ids.map { id -> files[id]?.takeIf { it.clientId == c.client.id }
        ?: throw invalid("attachmentFileIds", "Unknown file $id") }
}

/** Opens a ticket with its first client message and lets the agent answer. */
internal fun State.openTicket(client: Client, subject: String, category: String, channel: String, body: String,
    files: List<StoredFile>, clientMessageId: String?): Ticket {
    val t = Ticket(id("tkt"), number(), client, subject, category, channel)
    tickets[t.id] = t
    post(t, "CLIENT", client.name, body, files, clientMessageId)
    agentReply(t)
    return t
}

/** The `support/…` routes. */
internal fun Routes.support(s: State) {
    fun own(c: Call) = s.tickets[c.p("id")]?.takeIf { it.client == c.client } ?: throw notFound("Ticket")
    get("support/tickets") { c ->
        c.page(s.tickets.values.filter { it.client == c.client && (c.q("status") == null || it.status == c.q("status")) }
            .sortedByDescending { it.updatedAt })
    }
    get("support/tickets/{id}") { c -> own(c).detail() }
    post("support/tickets") { c ->
        val b = c.body
        val subject = b.str("subject").trim().also { if (it.length > 200) throw invalid("subject", "Up to 200 characters",
            "TOO_LONG") }
        val files = s.attachments(c)
        val message = b.opt("message")?.trim().orEmpty()
        if (message.isEmpty() && files.isEmpty()) throw invalid("message", "Write a message", "REQUIRED")
        s.openTicket(c.client, subject, b.enum("category", TOPIC_CATEGORY.values.toSet() + setOf("VERIFICATION", "TECHNICAL")),
            b.optEnum("channel", listOf("APP", "WEB", "EMAIL", "CHAT")) ?: "APP", message, files, null).detail()
    }
    post("support/tickets/{id}/messages") { c ->
        val t = own(c)
        if (!t.open) throw fail("INVALID_STATUS_TRANSITION", "This ticket is closed; open a new one")
        val clientMessageId = c.body.opt("clientMessageId")
        t.messages.firstOrNull { clientMessageId != null && it.clientMessageId == clientMessageId }?.let { return@post it }
        val files = s.attachments(c)
        val text = c.body.opt("body")?.trim().orEmpty()
        if (text.isEmpty() && files.isEmpty()) throw invalid("body", "Write a message", "REQUIRED")
        val m = s.post(t, "CLIENT", c.client.name, text, files, clientMessageId)
        if (t.status != "OPEN") { t.status = "OPEN"; t.resolvedAt = null; s.ticketEvent(t, "TICKET_UPDATED", obj("ticket" to t)) }
        s.agentReply(t)
        m
    }
    post("support/tickets/{id}/typing") { c -> own(c); null }
    post("support/tickets/{id}/read") { c ->
        own(c).messages.filter { it.authorType != "CLIENT" && it.readAt == null }.forEach { it.readAt = Instant.now() }
        null
    }
    post("support/tickets/{id}/close") { c ->
        val t = own(c)
        if (t.open) {
            t.status = "CLOSED"
            t.closedAt = Instant.now()
            t.updatedAt = t.closedAt!!
            s.ticketEvent(t, "TICKET_UPDATED", obj("ticket" to t))
        }
        t
    }
    get("support/unread-count") { c -> obj("count" to s.tickets.values.filter { it.client == c.client }.sumOf { it.unread }) }
    get("support/chat") { c -> obj("chat" to s.tickets.values.lastOrNull { it.client == c.client && it.channel == "CHAT" &&
        it.open }?.detail()) }
    post("support/chat") { c ->
        val b = c.body
        val topic = b.enum("topic", TOPIC_CATEGORY.keys)
        s.tickets.values.lastOrNull { it.client == c.client && it.channel == "CHAT" && it.open }
            ?.let { throw fail("CONFLICT", "You already have an open chat") }
        val files = s.attachments(c)
        val message = b.opt("message")?.trim().orEmpty()
        if (message.isEmpty() && files.isEmpty()) throw invalid("message", "Write a message", "REQUIRED")
        s.openTicket(c.client, "Live chat: ${topic.lowercase()}", TOPIC_CATEGORY.getValue(topic), "CHAT", message,
            files, b.opt("clientMessageId")).detail()
    }
}
