/*
 * Turns HTML-styled text from string resources into a Compose AnnotatedString.
 */
package com.norvavex.bronline.game.core.extension

import android.graphics.Typeface
import android.text.Html
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration

/**
 * Bold, italic, underline and colour from the spans of android.text.Html become span styles over
 * the same ranges of the plain text; other markup keeps only its text.
 */
fun htmlTextToAnnotatedString(text: String): AnnotatedString {
    val spanned = Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY)
    return AnnotatedString.Builder(spanned.toString()).apply {
        spanned.getSpans(0, spanned.length, Any::class.java).forEach { span ->
            val style = when (span) {
                is StyleSpan -> SpanStyle(
                    fontWeight = FontWeight.Bold.takeIf { span.style and Typeface.BOLD != 0 },
                    fontStyle = FontStyle.Italic.takeIf { span.style and Typeface.ITALIC != 0 }
                )
                is UnderlineSpan -> SpanStyle(textDecoration = TextDecoration.Underline)
                is ForegroundColorSpan -> SpanStyle(color = Color(span.foregroundColor))
                else -> null
            }
            style?.let { addStyle(it, spanned.getSpanStart(span), spanned.getSpanEnd(span)) }
        }
    }.toAnnotatedString()
}
