/*
 * Builds HTML documents for content screens from a CTContentModel: the body's image, title and
 * paragraphs, followed by one slide per non-empty page inside a slider container. buildPageHtml
 * chooses between the text-and-slides layout of buildContentHtml and the image-only layout of
 * buildSlideshowHtml. It wraps the result in a full document with dots and a script that attaches
 * a Siema carousel to .slider. The private helpers return null or "" for missing parts so callers
 * can fall back with ?: "".
 */
package app.content.html

import com.privalio.ctkit.sdk.data.CTContentBody
import com.privalio.ctkit.sdk.data.CTContentModel

/**
 * Splits on each newline, so "a\nb" becomes <div class="body-text"><p>a</p> <p>b</p></div>, and a
 * trailing newline adds an empty <p></p>. Null or empty input returns null.
 */
private fun wrapTextParagraphs(text: String?): String? {
    if (text.isNullOrEmpty()) return null

    val paragraphs = text.split("\n").map { "<p>$it</p>" }

    return "<div class=\"body-text\">${paragraphs.joinToString(" ")}</div>"
}

/**
 * Returns the body block (image, then title and text) followed by a slider of page slides, or only
 * the slider when the body has nothing but a title.
 */
fun buildContentHtml(contentModel: CTContentModel): String {
    val contentBody = contentModel.body

    val title = buildTitleHtml(contentBody?.title) ?: ""
    val body = wrapTextParagraphs(contentBody?.body) ?: ""
    val image = buildImageHtml(contentBody?.image)
    val pageContentHTML = "$image<div class=\"content-text\">$title$body</div>"
    // Only a main title is set: it is reused as the title of every slide
    val mainTextPresent = title != "" && body == "" && image == ""
    val slides = mutableListOf<String>()

    if (!contentModel.pages.isNullOrEmpty()) {
        contentModel.pages.forEach { page ->
            val pageTitle = if (mainTextPresent) title else buildTitleHtml(page.title) ?: ""
            val pageBody = wrapTextParagraphs(page.body) ?: ""
            val pageImage = buildImageHtml(page.image)


            // A page with no title, body or image adds no slide. In the title-only case, a page
            // holding only its own title still gets a slide, and that slide shows the main title.
            if (page.title.isNullOrBlank() && page.body.isNullOrBlank() && page.image.isNullOrBlank()) return@forEach

            slides.add("<div class=\"slide\">$pageImage$pageTitle$pageBody</div>")
        }
    }

    // The body block is dropped here because its title already heads every slide.
    return if (mainTextPresent) {
        val sliderHTML = "<div class=\"slider\" style=\"margin-top: -20px;\">${slides.joinToString(" ")}</div>"

        sliderHTML
    }
    else {
        val sliderHTML = "<div class=\"slider\" style=\"margin-top: -20px;\">${slides.joinToString(" ")}</div>"

        pageContentHTML + sliderHTML
    }

}

/**
 * Slides hold only each page's image, with one dot per slide, and the body title and text are
 * placed below the slider.
 */
fun buildSlideshowHtml(contentModel: CTContentModel): String {
    val slides = mutableListOf<String>()
    var slider = ""

    if (!contentModel.pages.isNullOrEmpty()) {
        contentModel.pages.forEach { page ->
            val pageImage = buildImageHtml(page.image)


            // A page kept for its title or body but with no image still adds an empty slide div.
            if (page.title.isNullOrBlank() && page.body.isNullOrBlank() && page.image.isNullOrBlank()) return@forEach

            slides.add("<div class=\"slide\">$pageImage</div>")
        }

        slider = "<div class=\"slider image-slider\" style=\"margin-top: -20px;\">${slides.joinToString(" ")}</div>"
    }

    var dots = ""

    // The dots are counted from slides rather than pages, so skipped pages get no dot.
    if (contentModel.pages.isNotEmpty()) {
        dots = "<div class=\"dot-container\"><div class=\"dots\">"
        slides.forEach { _ ->
            dots += "<div class=\"dot\"></div>"
        }
        dots += "</div></div>"
    }

    val contentBody = contentModel.body

    val title = buildTitleHtml(contentBody?.title) ?: ""
    val body = wrapTextParagraphs(contentBody?.body) ?: ""
    val content = "<div class=\"content-text\">$title$body</div>"

    // Uses the same shell as buildPageHtml, but the slider and dots come before the text.
    return """<html>
  <head>
    <link
      href="https://fonts.googleapis.com/css?family=Roboto:300,400,700&display=swap"
      rel="stylesheet"
    />
    <link rel="stylesheet" href="flavors.css" />
    <link rel="stylesheet" href="styles.css" />
    <meta
      name="viewport"
      content="width=device-width, initial-scale=1.0, maximum-scale=1.0, minimum-scale=1.0, user-scalable=no"
    />
  </head>
  <body>$slider$dots$content<script src="siema.min.js" type="text/javascript"></script>
<script>
      ;setTimeout((function () {
        'use strict'
        var carousel, selector, clsPrefix, stopTime, duration, perPage

        selector = '.slider'
        clsPrefix = 'slider'

        carousel = new Siema({
          selector: selector,
          perPage: 1,
          onChange: function () {
            this.updatePagination(clsPrefix + '__pagination-btn')
            this.setAutoHeight()
          },
        })

        carousel.setBaseClasses(
          clsPrefix + '__list',
          clsPrefix + '__item',
          clsPrefix + '__item-inner',
        )
        carousel.setPagination(
          clsPrefix + '__pagination',
          clsPrefix + '__pagination-btn',
        )
        carousel.setAutoHeight()
      }),5)()
    </script>  </body>
</html>"""
}

/**
 * Returns "" rather than null so callers can interpolate it directly.
 */
private fun buildImageHtml(image: String?): String {
    return if (image.isNullOrEmpty()) {
        ""
    } else {
        "<div class=\"image-container\"><img src=\"$image\"  alt=\"Image\"/></div>"
    }
}

/**
 * Returns null for a missing title so each caller picks its own fallback.
 */
private fun buildTitleHtml(title: String?): String? {
    if (title.isNullOrEmpty()) return null

    return "<h1>$title </h1>"
}

/**
 * If any page has both title and body null, the whole model is rendered as the image slideshow.
 * The return inside forEach exits buildPageHtml at the first such page.
 */
fun buildPageHtml(contentModel: CTContentModel): String {
    if (contentModel.pages.isNotEmpty()) {
        contentModel.pages.forEach { page -> if (page.body == null && page.title == null) {
            return buildSlideshowHtml(contentModel)
        } }

    }

    val content = buildContentHtml(contentModel)

    var dots = ""

    if (contentModel.pages.isNotEmpty()) {
        dots = "<div class=\"dot-container\"><div class=\"dots\">"
        // Uses the same blank check as buildContentHtml, so each dot has a matching slide.
        contentModel.pages.filterNot { it.title.isNullOrBlank() && it.body.isNullOrBlank() && it.image.isNullOrBlank() }.forEach { _ ->
            dots += "<div class=\"dot\"></div>"
        }
        dots += "</div></div>"
    }

    return """<html>
  <head>
    <link
      href="https://fonts.googleapis.com/css?family=Roboto:300,400,700&display=swap"
      rel="stylesheet"
    />
    <link rel="stylesheet" href="flavors.css" />
    <link rel="stylesheet" href="styles.css" />
    <meta
      name="viewport"
      content="width=device-width, initial-scale=1.0, maximum-scale=1.0, minimum-scale=1.0, user-scalable=no"
    />
  </head>
  <body>$content$dots<script src="siema.min.js" type="text/javascript"></script>
<script>
      ;setTimeout((function () {
        'use strict'
        var carousel, selector, clsPrefix, stopTime, duration, perPage

        selector = '.slider'
        clsPrefix = 'slider'

        carousel = new Siema({
          selector: selector,
          perPage: 1,
          onChange: function () {
            this.updatePagination(clsPrefix + '__pagination-btn')
            this.setAutoHeight()
          },
        })

        carousel.setBaseClasses(
          clsPrefix + '__list',
          clsPrefix + '__item',
          clsPrefix + '__item-inner',
        )
        carousel.setPagination(
          clsPrefix + '__pagination',
          clsPrefix + '__pagination-btn',
        )
        carousel.setAutoHeight()
      }),5)()
    </script>  </body>
</html>"""
}
