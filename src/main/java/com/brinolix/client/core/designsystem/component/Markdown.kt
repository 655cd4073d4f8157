/*
 * Parses the small markdown subset the app's texts use. Markdown.blocks splits a document into
 * headings (#..######), paragraphs, bullet and numbered list items, quotes (>) and horizontal
 * rules (---, ***, ___); consecutive lines of one paragraph or quote are joined with spaces and a
 * blank line ends them. Markdown.inline turns a block's text into an annotated string with bold
 * (**x** or __x__), italic (*x* or _x_), code (`x`) and links ([label](url)), taking the link and
 * code colours from InlineStyles. A backslash keeps the next character literal.
 */
package com.brinolix.client.core.designsystem.component

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withLink
import androidx.compose.ui.text.withStyle

/** One block of a parsed markdown document, rendered by [MarkdownText]. */
sealed interface MarkdownBlock {
    /** `#` heading; [level] is the number of hashes (1–6). */
    data class Heading(val level: Int, val text: String) : MarkdownBlock

    /** Plain paragraph, its lines joined with spaces. */
    data class Paragraph(val text: String) : MarkdownBlock

    /** List item; [marker] is "•" for bullets or the item's own number with its dot ("3."). */
    data class ListItem(val marker: String, val text: String) : MarkdownBlock

    /** `>` quotation, its lines joined with spaces. */
    data class Quote(val text: String) : MarkdownBlock

    /** Horizontal rule. */
    data object Rule : MarkdownBlock
}

/** The markdown parser behind [MarkdownText]. */
object Markdown {
    private val HEADING = Regex("""^(#{1,6})\s+(.*?)\s*#*\s*$""")
    private val RULE = Regex("""^\s*([-*_])(\s*\1){2,}\s*$""")
    private val BULLET = Regex("""^\s*[-*+]\s+(.*)$""")
    private val NUMBERED = Regex("""^\s*(\d{1,9})[.)]\s+(.*)$""")
    private val QUOTE = Regex("""^\s*>\s?(.*)$""")

    /** Splits [markdown] into blocks, top to bottom; blank input gives an empty list. */
    fun blocks(markdown: String): List<MarkdownBlock> {
        val out = mutableListOf<MarkdownBlock>()
        val paragraph = mutableListOf<String>()
        val quote = mutableListOf<String>()
        fun flush() {
            if (paragraph.isNotEmpty()) out += MarkdownBlock.Paragraph(paragraph.joinToString(" "))
            if (quote.isNotEmpty()) out += MarkdownBlock.Quote(quote.joinToString(" "))
            paragraph.clear()
            quote.clear()
        }
        for (raw in markdown.replace("\r\n", "\n").split('\n')) {
            val line = raw.trimEnd()
            // The rule check comes before the bullet check, so "* * *" is a rule, not an item.
            when {
                line.isBlank() -> flush()
                RULE.matches(line) -> { flush(); out += MarkdownBlock.Rule }
                HEADING.matches(line.trimStart()) -> {
                    flush()
                    val m = HEADING.find(line.trimStart())!!
                    out += MarkdownBlock.Heading(m.groupValues[1].length, m.groupValues[2])
                }
                BULLET.matches(line) -> { flush(); out += MarkdownBlock.ListItem("•", BULLET.find(line)!!.groupValues[1]) }
                NUMBERED.matches(line) -> {
                    flush()
                    val m = NUMBERED.find(line)!!
                    out += MarkdownBlock.ListItem("${m.groupValues[1]}.", m.groupValues[2])
                }
                QUOTE.matches(line) -> {
                    if (paragraph.isNotEmpty()) flush()
                    quote += QUOTE.find(line)!!.groupValues[1].trim()
                }
                else -> {
                    if (quote.isNotEmpty()) flush()
                    paragraph += line.trim()
                }
            }
        }
        flush()
        return out
    }

    /** Styles the inline markup of [text]; unmatched markers are kept as typed. */
    internal fun inline(text: String, styles: InlineStyles): AnnotatedString =
        buildAnnotatedString { appendInline(text, styles) }

    private fun AnnotatedString.Builder.appendInline(text: String, styles: InlineStyles) {
        var i = 0
        while (i < text.length) {
            val c = text[i]
            when {
                c == '\\' && i + 1 < text.length -> { append(text[i + 1]); i += 2 }
                c == '`' -> {
                    val end = text.indexOf('`', i + 1)
                    if (end < 0) { append(c); i++ } else {
                        withStyle(SpanStyle(fontFamily = FontFamily.Monospace, background = styles.codeBackground)) {
                            append(text.substring(i + 1, end))
                        }
                        i = end + 1
                    }
                }
                (c == '*' || c == '_') && text.startsWith("$c$c", i) -> {
                    val end = text.indexOf("$c$c", i + 2)
                    if (end < 0) { append("$c$c"); i += 2 } else {
                        withStyle(SpanStyle(fontWeight = FontWeight.Bold)) { appendInline(text.substring(i + 2, end), styles) }
                        i = end + 2
                    }
                }
                // A lone _ inside a word (snake_case) is literal; only * or a word-boundary _ opens italics.
                c == '*' || (c == '_' && (i == 0 || !text[i - 1].isLetterOrDigit())) -> {
                    val end = text.indexOf(c, i + 1)
                    if (end <= i + 1) { append(c); i++ } else {
                        withStyle(SpanStyle(fontStyle = FontStyle.Italic)) { appendInline(text.substring(i + 1, end), styles) }
                        i = end + 1
                    }
                }
                c == '[' -> {
                    val close = text.indexOf("](", i + 1)
                    val urlEnd = if (close < 0) -1 else text.indexOf(')', close + 2)
                    if (urlEnd < 0) { append(c); i++ } else {
                        val url = text.substring(close + 2, urlEnd).trim()
                        val link = LinkAnnotation.Url(
                            url,
                            TextLinkStyles(SpanStyle(color = styles.link, textDecoration = TextDecoration.Underline)),
                        )
                        withLink(link) { appendInline(text.substring(i + 1, close), styles) }
                        i = urlEnd + 1
                    }
                }
                else -> { append(c); i++ }
            }
        }
    }
}
