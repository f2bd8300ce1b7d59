/*
 * Fetches, decodes, restyles and stores launcher wallpapers, and draws a few shared UI pieces. A
 * random-wallpaper request builds a Commons query, reads it with readLimitedText, filters the
 * results with parseImageCandidates, downloads one with fetchBytes and decodes it with
 * decodeSampledBitmap. Every network call goes through openConnection, which calls installTls
 * first, and tries the proxy URL from proxyUrl before falling back to a direct connection.
 * writeWallpaper crops and darkens a bitmap into a JPEG, and updateWallpaper places it in one of
 * five numbered slot files for the current sequence. appContext must be set before installTls can
 * do anything.
 */
package app.wallpaper

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.Shader
import android.graphics.drawable.GradientDrawable
import android.media.ExifInterface
import android.os.Build
import android.util.Log
import android.view.Gravity
import android.widget.TextView
import android.widget.Toast
import com.akagency.aktv.R
import java.io.BufferedReader
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.security.KeyStore
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import java.util.zip.GZIPInputStream
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import kotlin.math.max
import kotlin.math.min
import org.json.JSONObject

internal object WallpaperUtils {
    /**
     * Set once the TLS setup has been attempted, even if it then failed, so installTls never runs
     * it twice.
     */
    @JvmField @Volatile var tlsPatched = false
    /**
     * Needed by installTls to read the bundled certificate; while it is null, installTls returns
     * without setting tlsPatched, so a later call can still try.
     */
    @JvmField @Volatile var appContext: Context? = null

    @JvmField val allowedHosts: Array<String> = arrayOf("netflix.com","nflxso.net","nflximg.net","nflximg.com","nflxext.com",
        "api.tvmaze.com","open-meteo.com",
        "commons.wikimedia.org","upload.wikimedia.org","thumb.wikimedia.org",
        "espn.com","espncdn.com") // hosts que el proxy deja pasar

    /**
     * A title gets the prefix only when it contains no "images" and is not a fallback category,
     * e.g. "Animals" becomes "Featured_pictures_of_Animals".
     */
    @JvmStatic fun prefixFeaturedTitles(vararg t: String): Array<String> =
        Array(t.size) { if ("images" !in t[it] && t[it] !in WallpaperFeed.fallbackCategories)
            "Featured_pictures_of_${t[it]}" else t[it] }

    // Fondo: color sólido translúcido; con tema activo, color más transparente y degradado blanco translúcido encima.
    @JvmStatic fun drawBackdrop(canvas: Canvas, w: Float, h: Float) {
        // The gradient's start and end colours are equal, so it paints a uniform translucent white
        // layer.
        val shader = if (UiTheme.theme == 0) null else
            LinearGradient(0f, 0f, 0f, h, 0xBDFFFFFF.toInt(), 0xBDFFFFFF.toInt(), Shader.TileMode.CLAMP)
        if (shader != null) {
            // SRC replaces the canvas pixels instead of blending over them, so earlier content
            // never shows through.
            canvas.drawColor(0x38180910, PorterDuff.Mode.SRC)
            canvas.drawRect(0f, 0f, w, h, Paint().apply { this.shader = shader })
        } else canvas.drawColor(0xB8180910.toInt(), PorterDuff.Mode.SRC)
    }

    // GET de bytes: primero vía proxy (timeout 6s); si falla, conexión directa.
    @JvmStatic fun fetchBytes(url: String, ua: String): ByteArray? {
        // Any exception on the proxied attempt, including a timeout, drops through to the direct
        // request below.
        proxyUrl(url)?.let { proxied ->
            try { return downloadBytes(openConnection(proxied, ua).apply { connectTimeout = 6000 }) }
            catch (e: Exception) { /* fallback directo */ }
        }
        // A direct failure gives null, so callers treat null as "no image".
        return try { downloadBytes(openConnection(url, ua)) } catch (e: Exception) { null }
    }

    /**
     * The connection is disconnected even when reading throws; the exception still reaches the
     * caller.
     */
    private fun downloadBytes(conn: HttpURLConnection): ByteArray =
        try { conn.inputStream.use { it.readBytes() } } finally { conn.disconnect() }

    /**
     * An index that is negative or out of range falls back to the featured list.
     */
    @JvmStatic fun categoriesFor(index: Int): Array<String> = (WallpaperFeed.allCategories.getOrNull(index) as Triple<*, *, *>?)?.third as Array<String>?
        ?: WallpaperFeed.featuredCategories

    @JvmStatic fun decodeSampledBitmap(open: () -> InputStream?, reqWidth: Int, rgb565: Boolean, path: String?): Bitmap? =
        runCatching {
            // This first pass reads only the header to get the dimensions, which is why the stream
            // is opened a second time below.
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            open()?.use { BitmapFactory.decodeStream(it, null, bounds) }
            // A stream that cannot be opened or decoded leaves outWidth unset, and the non-local
            // return makes the whole function return null.
            if (bounds.outWidth <= 0) return null
            var sample = 1
            // The sample size doubles while the halved image still covers reqWidth and a 16:9
            // height. For a 4000x3000 image and reqWidth 1280: 2000≥1280 and 1500≥720 give 2; then
            // 1000<1280 stops at 2.
            while (bounds.outWidth / (sample * 2) >= reqWidth && bounds.outHeight / (sample * 2) >= reqWidth * 9 / 16) sample *= 2
            val decoded = open()?.use { BitmapFactory.decodeStream(it, null, BitmapFactory.Options().apply {
                inSampleSize = sample; inPreferredConfig = if (rgb565) Bitmap.Config.RGB_565 else Bitmap.Config.ARGB_8888
            }) }
            // rotar según EXIF; si no hay rotación, devolver el decode intacto
            val deg = exifRotation(open, path)
            // When createBitmap returns a new bitmap, the unrotated decode is recycled; if it
            // returns the same object, it is kept.
            if (decoded == null || deg == 0) decoded else {
                val m = Matrix().apply { postRotate(deg.toFloat()) }
                Bitmap.createBitmap(decoded, 0, 0, decoded.width, decoded.height, m, true)
                    .also { if (it != decoded) decoded.recycle() }
            }
        }.getOrNull()

    /**
     * Reads the whole body with no character limit and no early stop.
     */
    @JvmStatic fun fetchString(url: String, ua: String): String =
        readLimitedText(url, Int.MAX_VALUE, ua) { false }

    @JvmStatic fun brightenColor(c: Int): Int {
        val hsv = FloatArray(3); Color.colorToHSV(c, hsv)
        // Saturation rises by 15% up to 1, and brightness is raised to at least 0.85, so a value
        // of 0.5 becomes 0.85.
        hsv[1] = min(1f, hsv[1] * 1.15f); hsv[2] = max(hsv[2], 0.85f)
        // The alpha byte is masked off, so the result is a 24-bit RGB value.
        return Color.HSVToColor(hsv) and 0xFFFFFF
    }

    /**
     * Fades from color at the centre to the same RGB at zero alpha, across the whole bitmap.
     */
    fun drawVignette(bmp: Bitmap, canvas: Canvas, cx: Float, cy: Float, r: Float, color: Int) {
        val shader = GradientDrawable().apply {
            setGradientType(GradientDrawable.RADIAL_GRADIENT)
            setColors(intArrayOf(color, color and 0xFFFFFF))
            setGradientCenter(cx, cy)
            // The radius r is a fraction of the bitmap width, e.g. 0.5 on a 1920-wide bitmap gives
            // 960 px.
            setGradientRadius(r * bmp.width)
        }
        shader.setBounds(0, 0, bmp.width, bmp.height)
        shader.draw(canvas)
    }

    /**
     * Asks the MediaWiki API for newest-first file members of the category, with URL, size and
     * MIME type; iiurlwidth makes it return the thumburl that parseImageCandidates reads.
     */
    @JvmStatic fun buildCommonsQueryUrl(category: String, limit: Int, urlWidth: Int): String =
        "https://commons.wikimedia.org/w/api.php?action=query&format=json&generator=categorymembers" +
        "&gcmtitle=Category:$category&gcmtype=file&gcmsort=timestamp&gcmdir=desc&gcmlimit=$limit" +
        "&prop=imageinfo&iiprop=url%7Csize%7Cmime&iiurlwidth=$urlWidth"

    // Solo las URLs https de hosts permitidos (o sus subdominios) pasan por el proxy.
    fun proxyUrl(url: String): String? {
        // A malformed URL throws here and ends up returning null.
        try {
            val host = URL(url).host
            if (url.startsWith("https://")) {
                for (allowed in allowedHosts) {
                    // The suffix check keeps subdomains, e.g. "a.upload.wikimedia.org" matches
                    // ".upload.wikimedia.org", but a host that only ends with the same letters and
                    // has no dot boundary does not.
                    if (host == allowed || host.endsWith(".$allowed"))
                        // The setting aktv.web (a system property) points the proxy at another
                        // address, such as a test server on this machine; unset, the given one stays.
                        return System.getProperty("aktv.web", "https://proxy.example") + "/p?u=" + URLEncoder.encode(url, "UTF-8")
                }
            }
        } catch (e: Exception) {
        }
        return null
    }

    /**
     * Slot files are named by sequence and slot, e.g. seq 3, slot 0 is "wall-next-3-0.jpg".
     */
    fun wallpaperFile(ctx: Context, seq: Int, slot: Int): File =
        File(ctx.filesDir, "wall-next-$seq-$slot.jpg")

    @Throws(IOException::class)
    fun openConnection(url: String, ua: String): HttpURLConnection {
        val target = URL(url)
        // Runs before the connection is created, so on older Android versions the replaced default
        // socket factory is already in place for HTTPS.
        installTls()
        val conn = target.openConnection() as HttpURLConnection
        conn.connectTimeout = 10000
        conn.readTimeout = 15000
        // Asking for gzip is why readConnectionText checks the response's content encoding.
        conn.setRequestProperty("Accept-Encoding", "gzip")
        conn.setRequestProperty("Accept-Language", "en-US,en;q=0.9")
        conn.setRequestProperty("User-Agent", ua)
        return conn
    }

    // Fondo aleatorio de Wikimedia Commons: hasta 4 intentos con fecha de inicio al azar.
    @JvmStatic fun fetchRandomWallpaper(categories: Array<String>, width: Int): Bitmap? {
        val dateFmt = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
        // Random start dates fall between this fixed instant and now.
        val epoch = dateFmt.parse("2009-01-01T00:00:00Z")?.time ?: return null
        val agency = "LauncherApp/1.0-global-screen (https://launcher.example/app; TV launcher wallpaper picker)"
        try {
            for (attempt in 0 until 4) { // el último intento, sin gcmstart: los más recientes
                // Both the start date and the category are chosen at random on each attempt.
                val gcmstart = epoch + (Math.random() * (System.currentTimeMillis() - epoch)).toLong()
                val cat = categories[(Math.random() * categories.size).toInt()]
                val known = buildCommonsQueryUrl(cat, 12, width) +
                    if (attempt < 3) "&gcmstart=" + java.net.URLEncoder.encode(dateFmt.format(java.util.Date(gcmstart)), "UTF-8") else ""
                val raw = fetchString(known, agency)
                val urls = parseImageCandidates(JSONObject(raw))
                if (urls.isEmpty()) continue
                val pick = urls[(Math.random() * urls.size).toInt()]
                // A failed download, or a failed decode on the next line, moves on to the next
                // attempt. An exception thrown by the query or the JSON parsing ends all attempts
                // at once.
                val bytes = fetchBytes(pick.second, agency) ?: continue
                return decodeSampledBitmap({ bytes.inputStream() }, width, false, path = null) ?: continue
            }
            return null
        } catch (e: Throwable) {
            // Any failure is logged and turned into null.
            Log.w("LauncherApp", "random wallpaper: $e")
            return null
        }
    }

    // Primero vía proxy (timeout 6s), con tope de caracteres; si el proxy falla, conexión directa.
    @JvmStatic fun readLimitedText(url: String, limit: Int, ua: String, stop: (StringBuilder) -> Boolean): String {
        proxyUrl(url)?.let { proxied ->
            try { return readConnectionText(openConnection(proxied, ua).apply { connectTimeout = 6000 }, limit, stop) }
            catch (e: Exception) { /* fallback directo */ }
        }
        return readConnectionText(openConnection(url, ua), limit, stop)
    }

    /**
     * The read loop checks the limit before each read, so the text can exceed limit by up to one
     * 16384-char chunk.
     */
    private fun readConnectionText(conn: HttpURLConnection, limit: Int, stop: (StringBuilder) -> Boolean): String = try {
        var input: InputStream = conn.inputStream
        // A missing Content-Encoding header compares as not equal, so the body is read as plain
        // text.
        if (conn.contentEncoding.equals("gzip", ignoreCase = true)) input = GZIPInputStream(input)
        val sb = StringBuilder()
        BufferedReader(input.reader(Charsets.UTF_8), 8192).use {
            val chunk = CharArray(16384)
            while (sb.length < limit) {
                val n = it.read(chunk)
                if (n < 0) break
                sb.append(chunk, 0, n)
                // The caller's stop predicate sees the text read so far after each chunk and can
                // end the download early.
                if (stop(sb)) break
            }
        }
        sb.toString()
    } finally { conn.disconnect() }

    /**
     * A missing file has length 0, so only slots with content are listed.
     */
    @JvmStatic fun existingWallpaperFiles(ctx: Context, seq: Int): List<File> =
        (0 until 5).map { wallpaperFile(ctx, seq, it) }.filter { it.length() > 0 }

    fun exifRotation(open: () -> InputStream?, path: String?): Int = runCatching {
        // Before API 24 the EXIF data is read from the file path, so a null path gives no
        // rotation; from 24 on it is read from a fresh stream.
        val exif = if (Build.VERSION.SDK_INT < 24) path?.let { ExifInterface(it) } else open()?.use { ExifInterface(it) }
        // Only the three plain rotations are mapped; mirrored orientations and any error give 0.
        when (exif?.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            ExifInterface.ORIENTATION_ROTATE_90 -> 90; ExifInterface.ORIENTATION_ROTATE_180 -> 180
            ExifInterface.ORIENTATION_ROTATE_270 -> 270; else -> 0
        }
    }.getOrDefault(0)

    // Recorta al tamaño destino, oscurece según el brillo medio y añade degradados; escribe vía archivo temporal.
    @JvmStatic fun writeWallpaper(ctx: Context, bmp: Bitmap, targetW: Int, targetH: Int, slot: File?): Boolean {
        // The existing-slot path and the default path use different temp names, so one write does
        // not overwrite the other's temp file.
        val tmp = File(ctx.filesDir, if (slot == null) "wall.tmp" else "wall-next.tmp")
        var out: Bitmap? = null
        try {
            val result = Bitmap.createBitmap(targetW, targetH, Bitmap.Config.ARGB_8888)
            out = result
            val canvas = Canvas(result)
            val w = targetW.toFloat(); val h = targetH.toFloat()
            // The larger scale factor makes the crop fill the target. For 4000x2000 into
            // 1920x1080, scale is 0.54, the source rectangle is 3555x2000, and left is 222.
            val scale = max(w / bmp.width, h / bmp.height)
            val srcW = (w / scale).toInt(); val srcH = (h / scale).toInt()
            val left = (bmp.width - srcW) / 2; val top = (bmp.height - srcH) / 2
            val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
            canvas.drawBitmap(bmp, Rect(left, top, srcW + left, srcH + top), Rect(0, 0, targetW, targetH), paint)
            canvas.drawColor(0x47000000)
            val avg = Bitmap.createScaledBitmap(result, 1, 1, true)
            val pixel = avg.getPixel(0, 0)
            avg.recycle()
            // The image is averaged to one pixel and weighted 3:6:1 for R:G:B. Above 70, black is
            // drawn with alpha min(luma−70,110)×112/110, e.g. luma 125 gives alpha 56.
            val luma = (Color.green(pixel) * 6 + Color.red(pixel) * 3 + Color.blue(pixel)) / 10
            // cuanto más claro el fondo, más se oscurece (alfa hasta 112)
            if (luma > 70) canvas.drawColor((min(luma - 70, 110) * 112 / 110) shl 24)
            val mode = Shader.TileMode.CLAMP
            // The three gradients darken the top third, the bottom half and the left half.
            val topH = 0.32f * h
            paint.shader = LinearGradient(0f, 0f, 0f, topH, 0x66000000, 0, mode)
            canvas.drawRect(0f, 0f, w, topH, paint)
            val mid = h * 0.5f
            paint.shader = LinearGradient(0f, mid, 0f, h, 0, 0x99000000.toInt(), mode)
            canvas.drawRect(0f, mid, w, h, paint)
            val half = w * 0.5f
            paint.shader = LinearGradient(0f, 0f, half, 0f, 0x73000000, 0, mode)
            canvas.drawRect(0f, 0f, half, h, paint)
            FileOutputStream(tmp).use { result.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            val target = slot ?: File(ctx.filesDir, "wall.jpg")
            // If the rename fails, for example because the target already exists, the target is
            // deleted and the rename is tried once more.
            val moved = tmp.renameTo(target) || run { target.delete(); tmp.renameTo(target) }
            result.recycle()
            tmp.delete()
            return moved
        } catch (e: Throwable) {
            try {
                Log.w("LauncherApp", "wallpaper: $e")
            } finally {
                out?.recycle()
                tmp.delete()
            }
            return false
        }
    }

    @JvmStatic fun updateWallpaper(ctx: Context, bmp: Bitmap, targetW: Int, targetH: Int, seq: Int): Boolean {
        // Slot files from other sequences are removed. The "-" after seq stops seq 1 from matching
        // files of seq 10.
        ctx.filesDir.listFiles()?.forEach { if (it.name.startsWith("wall-next-") && !it.name.startsWith("wall-next-$seq-")) it.delete() }
        // Takes the first empty or missing slot out of five.
        val free = (0 until 5).firstNotNullOfOrNull { slot -> wallpaperFile(ctx, seq, slot).takeIf { it.length() <= 0 } } ?: return false // pool completo
        return writeWallpaper(ctx, bmp, targetW, targetH, free)
    }

    @JvmStatic fun computeTargetSize(ui: UiTheme, preview: Boolean): Pair<Int, Int> {
        val longSide = ui.longSide
        val w = min(longSide, if (preview) 1280 else 1920)
        // For a long side of 3840 and a short side of 2160 (not in preview), this gives 1920x1080;
        // the height is never below 1.
        return w to max(1, w * ui.shortSide / longSide)
    }

    @JvmStatic fun showToast(ctx: Context, message: Any, long: Boolean) {
        // An Int is treated as a string resource id; anything else is shown through toString().
        val text = if (message is Int) ctx.getString(message) else message.toString()
        val d = ctx.resources.displayMetrics.density
        val view = TextView(ctx).apply {
            this.text = text; setTextColor(0xFFFFFFFF.toInt()); textSize = 15f; gravity = Gravity.CENTER
            val hp = (22 * d).toInt(); val vp = (12 * d).toInt(); setPadding(hp, vp, hp, vp)
            background = android.graphics.drawable.GradientDrawable().apply {
                setColor(0xE6180910.toInt())
                // Radio grande: forma de píldora.
                cornerRadius = 99 * d
                setStroke(max(1, d.toInt()), 0x47FFFFFF)
            }
        }
        // If the custom-view toast cannot be built or shown, a plain short toast with the same
        // text is shown instead, even when long was requested.
        runCatching {
            Toast(ctx.applicationContext).apply {
                this.view = view; duration = if (long) Toast.LENGTH_LONG else Toast.LENGTH_SHORT
                setGravity(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, (48 * d).toInt())
            }.show()
        }.getOrElse { Toast.makeText(ctx, text, Toast.LENGTH_SHORT).show() }
    }

    /**
     * Returns (pageid, thumbnail URL) pairs in the order the JSON keys are iterated; a missing
     * query or pages object gives an empty list.
     */
    @JvmStatic fun parseImageCandidates(json: JSONObject): ArrayList<Pair<Long, String>> =
        buildList {
            val pages = json.optJSONObject("query")?.optJSONObject("pages") ?: return@buildList
            for (key in pages.keys()) {
                val page = pages.optJSONObject(key) ?: continue
                val info = page.optJSONArray("imageinfo")?.optJSONObject(0) ?: continue
                val w = info.optInt("width"); val h = info.optInt("height")
                val mime = info.optString("mime")
                // Keeps JPEG or PNG images at least 1600 wide with a width:height ratio of 1.3 to
                // 2.4, e.g. 1920x1080 passes (19200 ≥ 14040 and ≤ 25920).
                if (w < 1600 || w * 10 < h * 13 || w * 10 > h * 24 || (mime != "image/jpeg" && mime != "image/png")) continue
                // Entries whose thumbnail URL is not https are skipped.
                add(page.optLong("pageid") to (info.optString("thumburl").takeIf { it.startsWith("https://") } ?: continue))
            }
        }.let { ArrayList(it) }

    // En Android < 7.1 añade la raíz ISRG X1 a los certificados del sistema, una sola vez.
    @Synchronized
    fun installTls() {
        val ctx = appContext ?: return
        if (!tlsPatched && Build.VERSION.SDK_INT < 25) {
            tlsPatched = true
            try {
                val systemFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
                systemFactory.init(null as KeyStore?)
                val system = systemFactory.trustManagers.filterIsInstance<X509TrustManager>().first()
                val store = KeyStore.getInstance(KeyStore.getDefaultType())
                store.load(null, null)
                // The system's accepted issuers are copied into a fresh in-memory store, so the
                // bundled root is added to them rather than replacing them.
                system.acceptedIssuers.forEachIndexed { i, cert -> store.setCertificateEntry("sys$i", cert) }
                ctx.resources.openRawResource(R.raw.isrg_root_x1).use { input ->
                    val cert = CertificateFactory.getInstance("X.509").generateCertificate(input) as X509Certificate
                    store.setCertificateEntry("isrgx1", cert)
                }
                val factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
                factory.init(store)
                val tls = SSLContext.getInstance("TLS")
                tls.init(null, factory.trustManagers, null)
                // This changes the default for every HttpsURLConnection the process creates
                // afterwards, not just this object's connections.
                HttpsURLConnection.setDefaultSSLSocketFactory(tls.socketFactory)
            } catch (e: Throwable) {
                Log.w("LauncherApp", "tls: $e")
            }
        }
    }
}
