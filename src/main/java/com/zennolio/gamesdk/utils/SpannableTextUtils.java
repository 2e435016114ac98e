/*
 * Builds styled text in a fluent chain. create starts a builder with a first piece of text, and
 * each style setter records a pending effect. append or build flushes the current text into the
 * result together with every pending effect. Effects apply only to the piece they were set for,
 * because applyPendingSpans resets each one after use. The builder owns a single
 * SpannableStringBuilder that build returns, so further append or build calls keep adding to that
 * same object.
 */
package com.zennolio.gamesdk.utils;

import android.graphics.BlurMaskFilter;
import android.graphics.Typeface;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AlignmentSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.BulletSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.LeadingMarginSpan;
import android.text.style.MaskFilterSpan;
import android.text.style.QuoteSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.ScaleXSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.SubscriptSpan;
import android.text.style.SuperscriptSpan;
import android.text.style.TypefaceSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;

public class SpannableTextUtils {

    public static SpannableBuilder create(@NonNull CharSequence text) {
        return new SpannableBuilder(text);
    }

    /**
     * 负责构造富文本结果
     */
    public static class SpannableBuilder {

        private CharSequence text;
        /**
         * Marker colour: a colour field equal to this value means no colour span is applied. This
         * exact ARGB value therefore cannot be used as a real foreground, background or quote
         * colour.
         */
        private int noColor = 0x12000000;
        /**
         * Flags used for most spans; SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at a span's
         * edges out of that span.
         */
        private int spanFlags;
        @ColorInt
        private int foregroundColor;
        @ColorInt
        private int backgroundColor;
        @ColorInt
        private int quoteColor;
        private boolean leadingMarginEnabled;
        private int leadingMarginFirst;
        private int leadingMarginRest;
        private boolean bulletEnabled;
        private int bulletGapWidth;
        private int bulletColor;
        /**
         * -1 means unset for relativeSize and scaleX.
         */
        private float relativeSize;
        private float scaleX;
        private boolean strikethrough;
        private boolean underline;
        private boolean superscript;
        private boolean subscript;
        private boolean bold;
        private boolean italic;
        private boolean boldItalic;
        private String typeface;
        private Layout.Alignment alignment;
        private ClickableSpan clickableSpan;
        private String url;
        private BlurMaskFilter.Blur blurStyle;
        private float blurRadius;
        private boolean blurEnabled;
        /**
         * Accumulated output; every flushed piece is appended here, and its spans are indexed into
         * it.
         */
        private SpannableStringBuilder result;

        private SpannableBuilder(@NonNull CharSequence text) {
            this.text = text;
            this.spanFlags = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE;
            this.foregroundColor = this.noColor;
            this.backgroundColor = this.noColor;
            this.quoteColor = this.noColor;
            this.relativeSize = -1;
            this.scaleX = -1;
            this.result = new SpannableStringBuilder();
        }

        /**
         * 追加字符串并为字符串应用之前设置的效果
         *
         * @param text 字符串内容
         * @return 返回当前对象
         */
        public SpannableBuilder append(@NonNull CharSequence text) {
            // The previous text is flushed with its pending styles first, so styles set after this
            // call apply to the new text only. Example:
            // create("a").foregroundColor(RED).append("b").build() colours only "a".
            applyPendingSpans();
            this.text = text;
            return this;
        }

        /**
         * 设置字符串前景色
         *
         * @param color 前景色颜色值
         * @return 返回当前对象
         */
        public SpannableBuilder foregroundColor(@ColorInt int color) {
            this.foregroundColor = color;
            return this;
        }

        /**
         * A second call appends the current text again to the same result.
         */
        public SpannableStringBuilder build() {
            // 构造最后的结果前需要将之前还未追加的样式进行追加
            applyPendingSpans();

            return this.result;
        }

        /**
         * 将之前设置的样式对新的内容进行追加并设置
         */
        private void applyPendingSpans() {
            // start and end bound the piece just appended. Example: with result "ab" and text
            // "cd", start is 2 and end is 4, so the spans cover only "cd".
            int start = this.result.length();
            this.result.append(this.text);
            int end = this.result.length();

            // Each block below applies its effect only if set, then resets it, so no effect
            // carries over into the next piece.
            if (this.foregroundColor != this.noColor) {
                this.result.setSpan(new ForegroundColorSpan(this.foregroundColor), start, end, this.spanFlags);
                this.foregroundColor = this.noColor;
            }

            if (this.backgroundColor != this.noColor) {
                this.result.setSpan(new BackgroundColorSpan(this.backgroundColor), start, end, this.spanFlags);
                this.backgroundColor = this.noColor;
            }

            if (this.leadingMarginEnabled) {
                this.result.setSpan(new LeadingMarginSpan.Standard(this.leadingMarginFirst, this.leadingMarginRest),
                        start, end, this.spanFlags);
                this.leadingMarginEnabled = false;
            }

            if (this.quoteColor != this.noColor) {
                // Quote and bullet paragraph spans are set with flag value 0 instead of spanFlags.
                this.result.setSpan(new QuoteSpan(this.quoteColor), start, end, 0);
                this.quoteColor = this.noColor;
            }

            if (this.bulletEnabled) {
                this.result.setSpan(new BulletSpan(this.bulletGapWidth, this.bulletColor), start, end, 0);
                this.bulletEnabled = false;
            }

            if (this.relativeSize != -1) {
                this.result.setSpan(new RelativeSizeSpan(this.relativeSize), start, end, this.spanFlags);
                this.relativeSize = -1;
            }

            if (this.scaleX != -1) {
                this.result.setSpan(new ScaleXSpan(this.scaleX), start, end, this.spanFlags);
                this.scaleX = -1;
            }

            if (this.strikethrough) {
                this.result.setSpan(new StrikethroughSpan(), start, end, this.spanFlags);
                this.strikethrough = false;
            }

            if (this.underline) {
                this.result.setSpan(new UnderlineSpan(), start, end, this.spanFlags);
                this.underline = false;
            }

            if (this.superscript) {
                this.result.setSpan(new SuperscriptSpan(), start, end, this.spanFlags);
                this.superscript = false;
            }

            if (this.subscript) {
                this.result.setSpan(new SubscriptSpan(), start, end, this.spanFlags);
                this.subscript = false;
            }

            // Bold, italic and boldItalic add separate StyleSpans. Setting both bold and italic
            // adds two spans, which Android combines when drawing.
            if (this.bold) {
                this.result.setSpan(new StyleSpan(Typeface.BOLD), start, end, this.spanFlags);
                this.bold = false;
            }

            if (this.italic) {
                this.result.setSpan(new StyleSpan(Typeface.ITALIC), start, end, this.spanFlags);
                this.italic = false;
            }

            if (this.boldItalic) {
                this.result.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), start, end, this.spanFlags);
                this.boldItalic = false;
            }

            if (this.typeface != null) {
                this.result.setSpan(new TypefaceSpan(this.typeface), start, end, this.spanFlags);
                this.typeface = null;
            }

            if (this.alignment != null) {
                this.result.setSpan(new AlignmentSpan.Standard(this.alignment), start, end, this.spanFlags);
                this.alignment = null;
            }

            // The caller's ClickableSpan instance is attached as is. Calling setSpan again with
            // the same instance would move its range rather than add a second one.
            if (this.clickableSpan != null) {
                this.result.setSpan(this.clickableSpan, start, end, this.spanFlags);
                this.clickableSpan = null;
            }

            if (this.url != null) {
                this.result.setSpan(new URLSpan(this.url), start, end, this.spanFlags);
                this.url = null;
            }

            if (this.blurEnabled) {
                // The blur uses blurRadius and blurStyle together; only blurEnabled decides
                // whether the span is added.
                this.result.setSpan(new MaskFilterSpan(new BlurMaskFilter(this.blurRadius, this.blurStyle)),
                        start, end, this.spanFlags);
                this.blurEnabled = false;
            }

            // Restored last so any flag change lasts for one piece only.
            this.spanFlags = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE;
        }
    }

}
