/*
 * Package-level helpers for stream, file and text I/O, where the buffers are filled until read
 * returns -1. Also included are range and clamping arithmetic, parsing a JSONObject into a
 * ContentItem, and preference writes. isLowEndDevice checks three sources in order: a memory cache
 * in lowEndDevice, then a stored preference, then hardware heuristics.
 */
package app.wallpaper

import android.app.ActivityManager
import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.util.DisplayMetrics
import com.zalletia.launcher.MainActivity
import java.io.ByteArrayOutputStream
import java.io.Closeable
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStream
import java.io.Reader
import java.io.StringWriter
import java.nio.ByteBuffer
import java.nio.CharBuffer
import java.nio.charset.Charset
import java.nio.charset.CodingErrorAction
import java.util.Collections
import kotlin.jvm.internal.ClassBasedDeclarationContainer
import kotlin.math.ceil
import kotlin.math.max
import kotlin.reflect.KClass
import org.json.JSONObject

@Volatile
var initialized: Boolean = false
@JvmField var stampMs: Long = 0L

@Volatile
var lowEndDevice: Boolean? = null

@Volatile
var cachedCpuFreq: Int = -1

@JvmField var shared: LabelPair? = null

/**
 * A null receiver does nothing. With no pending cause, a failure in close propagates. With a
 * pending cause, the close failure is attached to it as suppressed, so the original exception is
 * the one that surfaces.
 */
public fun Closeable?.closeFinally(cause: Throwable?): Unit {
  if (this == null) {
    return
  }

  when {
    cause == null -> close()
    else ->
      try {
        close()
      } catch (closeException: Throwable) {
        // Adding is skipped when close rethrew the same object, since a throwable cannot suppress
        // itself.
        if (cause !== closeException) {
          cause.addSuppressed(closeException)
        }
      }
  }
}

/**
 * Throws when the range is empty. NaN passes through unchanged because both comparisons are false
 * for it. Example: 1.3f.clampFloat(0f, 1f) is 1f.
 */
public fun Float.clampFloat(minimumValue: Float, maximumValue: Float): Float {
  if (minimumValue > maximumValue) {
    throw IllegalArgumentException("Cannot coerce value to an empty range: maximum $maximumValue is less than minimum $minimumValue.")
  }
  if (this < minimumValue) return minimumValue
  if (this > maximumValue) return maximumValue
  return this
}

/**
 * Clamps into 0..maximumValue, so 15.clampInt(11) is 11 and -2.clampInt(11) is 0. A negative
 * maximum throws, which is what a caller passing size - 1 for an empty list would get.
 */
public fun Int.clampInt(maximumValue: Int): Int {
  if (maximumValue < 0) {
    throw IllegalArgumentException("Cannot coerce value to an empty range: maximum $maximumValue is less than minimum 0.")
  }
  if (this < 0) return 0
  if (this > maximumValue) return maximumValue
  return this
}

/**
 * Orders null before any non-null value. Two nulls, or the same instance, count as equal. Non-null
 * values are compared through an unchecked cast, so values of unrelated types throw
 * ClassCastException.
 */
public fun compareNullable(first: Comparable<*>?, second: Comparable<*>?): Int {
  if (first === second) return 0
  if (first == null) return -1
  if (second == null) return 1
  @Suppress("UNCHECKED_CAST")
  return (first as Comparable<Any>).compareTo(second)
}

/**
 * Copies in 8 KiB chunks until read returns -1. Neither stream is closed or flushed here.
 */
public inline fun copyStream(source: InputStream, destination: OutputStream) {
  val buffer: ByteArray = ByteArray(8 * 1024)
  var bytes = source.read(buffer)
  while (bytes >= 0) {
    destination.write(buffer, 0, bytes)
    bytes = source.read(buffer)
  }
}

/**
 * Keys id, t, m and i are required, and getString throws JSONException when one is missing. c
 * defaults to 0, and l, k and y default to an empty string. The constructor takes the values in a
 * different order from the reads, with c as the sixth argument.
 */
public fun readEntry(e: JSONObject): ContentItem {
  val c: Int = e.optInt("c")
  val s: String = e.getString("id")
  val t: String = e.getString("t")
  val m: String = e.getString("m")
  val i: String = e.getString("i")
  val l: String = e.optString("l", "")
  val k: String = e.optString("k", "")
  val y: String = e.optString("y", "")
  return ContentItem(s, t, m, i, l, c, k, y)
}

/**
 * Maps a primitive class to its boxed wrapper, for example int to Integer, and void to Void. Any
 * other class is returned as is. The cast requires a class-based KClass.
 */
public fun KClass<*>.boxedJavaClass(): Class<*> {
  val jClass: Class<*> = (this as ClassBasedDeclarationContainer).jClass
  return if (jClass.isPrimitive) {
    when (jClass.name) {
      "int" -> Int::class.javaObjectType
      "long" -> Long::class.javaObjectType
      "char" -> Char::class.javaObjectType
      "short" -> Short::class.javaObjectType
      "byte" -> Byte::class.javaObjectType
      "float" -> Float::class.javaObjectType
      "boolean" -> Boolean::class.javaObjectType
      "double" -> Double::class.javaObjectType
      "void" -> Void::class.java
      else -> jClass
    }
  } else {
    jClass
  }
}

/**
 * For a positive divisor the result always lies in 0 until divisor. Example: -7 % 3 is -1, which
 * is shifted to 2.
 */
private fun positiveMod(value: Int, divisor: Int): Int {
  val mod = value % divisor
  return if (mod < 0) mod + divisor else mod
}

/**
 * Returns the last value reached by stepping from start toward end. Example: start 0, end 10, step
 * 3 gives 10 - (1 - 0) = 9, matching the sequence 0, 3, 6, 9. With step -3 from 10 to 0 it gives 0
 * + (1 - 0) = 1, matching 10, 7, 4, 1. If start is already at or past end, end itself is returned.
 */
public fun lastInProgression(start: Int, end: Int, step: Int): Int {
  if (step > 0) {
    return if (start >= end) end
    else end - positiveMod(positiveMod(end, step) - positiveMod(start, step), step)
  } else if (step < 0) {
    return if (start <= end) end
    else end + positiveMod(positiveMod(start, -step) - positiveMod(end, -step), -step)
  } else {
    throw IllegalArgumentException("Step is zero.")
  }
}

/**
 * Decides once per process whether the device counts as low-end. A stored preference wins over
 * detection. A detected result is cached only in memory and is not written back to preferences.
 */
public fun isLowEndDevice(ctx: MainActivity): Boolean {
  val cached: Boolean? = lowEndDevice
  if (cached != null) return cached

  val prefs: SharedPreferences = ctx.getSharedPreferences("zalletia", 0)
  val stored: Boolean? = if (prefs.contains("lite")) prefs.getBoolean("lite", false) else null
  if (stored != null) {
    lowEndDevice = stored
    return stored
  }

  val activityManager: ActivityManager = ctx.getSystemService("activity") as ActivityManager
  val memoryInfo: ActivityManager.MemoryInfo = ActivityManager.MemoryInfo()
  activityManager.getMemoryInfo(memoryInfo)
  // Divides total bytes by 2^30 to get GiB.
  val ramGb: Double = memoryInfo.totalMem / 1.073741824E9
  val cpuFreq: Int = readMaxCpuFreq()
  val only32Bit: Boolean = Build.SUPPORTED_64_BIT_ABIS.isEmpty()
  val displayMetrics: DisplayMetrics = ctx.getResources().getDisplayMetrics()
  val largeScreen: Boolean =
      max(displayMetrics.widthPixels, displayMetrics.heightPixels) > 2000

  val lowRamDevice: Boolean = activityManager.isLowRamDevice()
  val largeScreenLowRam: Boolean = largeScreen && ramGb < 3.0
  val totalRamLow: Boolean = ramGb < 1.6
  val oldAndroid: Boolean = Build.VERSION.SDK_INT < 24
  val fewCores: Boolean = Runtime.getRuntime().availableProcessors() < 4
  // The range starts at 1 so that an unreadable frequency, reported as 0, does not count as slow.
  val cpuLow: Boolean = cpuFreq in 1..1500
  val lowRam32Bit: Boolean = only32Bit && ramGb < 2.5

  // Any single condition is enough. For example, a device with 2.0 GiB of RAM and no 64-bit ABI is
  // low-end through lowRam32Bit, even with a fast CPU.
  val result: Boolean =
      lowRamDevice ||
      largeScreenLowRam ||
      totalRamLow ||
      oldAndroid ||
      fewCores ||
      cpuLow ||
      lowRam32Bit

  lowEndDevice = result
  return result
}

public fun <T> singletonListOf(element: T): List<T> {
  return Collections.singletonList(element)
}

/**
 * Reads cpu0's maximum frequency, which sysfs reports in kHz, and divides by 1000 to give MHz. Any
 * failure, such as a missing file or non-numeric text, yields 0.
 */
public fun readMaxCpuFreq(): Int {
  return try {
    File("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq").readText().trim().toInt() / 1000
  } catch (e: Exception) {
    0
  }
}

/**
 * Uses the reported length as a first guess for the array size. If the file turns out shorter, the
 * array is trimmed to what was read. If it turns out longer, the rest is streamed into a buffer
 * and appended.
 */
public fun File.readBytes(): ByteArray {
  FileInputStream(this).use { input ->
    val length = length()
    if (length > Int.MAX_VALUE) {
      throw OutOfMemoryError("File $this is too big ($length bytes) to fit in memory.")
    }

    val size = length.toInt()
    var result = ByteArray(size)
    var offset = 0
    var remaining = size

    // read may return fewer bytes than asked for, so the loop continues until the expected size is
    // filled or the stream ends.
    while (remaining > 0) {
      val read = input.read(result, offset, remaining)
      if (read < 0) break

      remaining -= read
      offset += read
    }

    if (remaining > 0) {
      result = result.copyOf(offset)
    } else {
      // A successful single-byte read here means the file grew after length() was taken.
      val last = input.read()
      if (last != -1) {
        val output = ByteArrayOutputStream(8193)
        output.write(last)

        copyStream(input, output)

        val total = output.size() + size
        // An Int overflow of the combined size shows up as a negative total.
        if (total < 0) {
          throw OutOfMemoryError("File $this is too big to fit in memory.")
        }

        val temp = output.toByteArray()
        result = result.copyOf(total)
        System.arraycopy(temp, 0, result, size, output.size())
      }
    }

    return result
  }
}

public inline fun InputStream.readAllBytes(): ByteArray {
    // The buffer starts at available() when that exceeds the default size, which reduces regrowth.
    // The stream is left open.
    val output = ByteArrayOutputStream(maxOf(DEFAULT_BUFFER_SIZE, available()))
    copyStream(this, output)
    val result = output.toByteArray()
    return result
}

/**
 * Decodes as UTF-8 and drops line terminators. use closes the reader even if reading a line fails.
 */
public fun File.readLines(): ArrayList<String> {
  val lines = arrayListOf<String>()
  FileInputStream(this).bufferedReader(Charsets.UTF_8).use { reader ->
    for (line in reader.lineSequence()) {
      lines.add(line)
    }
  }
  return lines
}

/**
 * Reads to the end of the stream without closing the reader, so the caller still owns it.
 */
public inline fun Reader.readText(): String {
  val builder = StringWriter()
  val temp = CharArray(DEFAULT_BUFFER_SIZE)

  var next = read(temp)
  while (next >= 0) {
    builder.write(temp, 0, next)
    next = read(temp)
  }

  return builder.toString()
}

public fun File.readText(): String {
  return InputStreamReader(FileInputStream(this), Charsets.UTF_8).use { it.readText() }
}

/**
 * NaN is rejected. Other values round half up via Math.round, so 2.5f gives 3 and -2.5f gives -2,
 * and infinities clamp to the Int bounds.
 */
public inline fun Float.roundFloatToInt(): Int {
  if (isNaN()) throw IllegalArgumentException("Cannot round NaN value.")
  return Math.round(this)
}

/**
 * Duplicates collapse, so setOfArgs(1, 1) gives a single element. The zero-element and one-element
 * cases return immutable sets.
 */
public fun setOfArgs(vararg elements: Any?): Set<Any?> {
  return when (elements.size) {
    0 -> emptySet()
    1 -> Collections.singleton(elements[0])
    else -> elements.toSet()
  }
}

/**
 * Stores a timestamp 24 hours ahead under the snooze key. apply writes asynchronously, so the
 * value is visible in memory at once but may reach disk later.
 */
public fun snoozeUpdates(ctx: Context) {
  ctx.getSharedPreferences("zalletia-update", 0)
            .edit()
            .putLong("snooze", System.currentTimeMillis() + 86400000L)
            .apply()
}

/**
 * The upper bound is exclusive, so 3.rangeUntil(3) is the empty range 3..2. Int.MIN_VALUE is
 * special-cased because other - 1 would wrap to Int.MAX_VALUE and produce a huge range.
 */
public fun Int.rangeUntil(other: Int): IntRange {
  if (other <= Int.MIN_VALUE) return IntRange.EMPTY
  return this..other - 1
}

public fun File.writeText(text: String) {
  FileOutputStream(this).use { stream ->
    writeTextChunked(stream, text, Charsets.UTF_8)
  }
}

/**
 * Text under 16K chars is encoded in a single call. Longer text is encoded in chunks of the
 * default buffer size, and malformed or unmappable input is replaced rather than thrown.
 */
public fun writeTextChunked(stream: FileOutputStream, text: String, charset: Charset) {
  if (text.length < 16 * 1024) {
    val bytes = text.toByteArray(charset)
    stream.write(bytes)
    return
  }

  val encoder = charset.newEncoder()
      .onMalformedInput(CodingErrorAction.REPLACE)
      .onUnmappableCharacter(CodingErrorAction.REPLACE)
  val charBuffer = CharBuffer.allocate(DEFAULT_BUFFER_SIZE)
  // Sized for the worst case where every char takes maxBytesPerChar bytes, so one chunk always
  // fits and encode is expected to end in underflow.
  val byteBuffer = ByteBuffer.allocate(DEFAULT_BUFFER_SIZE * ceil(encoder.maxBytesPerChar()).toInt())
  // Number of characters carried over from the previous chunk (an unfinished surrogate pair).
  var leftover = 0
  var start = 0
  while (start < text.length) {
    val chunkSize = minOf(DEFAULT_BUFFER_SIZE - leftover, text.length - start)
    val end = start + chunkSize
    // Copies the new chars after any char carried over at index 0.
    text.toCharArray(charBuffer.array(), leftover, start, end)
    charBuffer.limit(chunkSize + leftover)
    // Assumes one char will be carried over until the encode result shows otherwise.
    leftover = 1
    // End of input is signalled only for the last chunk. A high surrogate at the end of an earlier
    // chunk is therefore held back rather than replaced.
    if (!encoder.encode(charBuffer, byteBuffer, end == text.length).isUnderflow) {
      throw IllegalStateException("Check failed.")
    }
    stream.write(byteBuffer.array(), 0, byteBuffer.position())
    if (charBuffer.position() != charBuffer.limit()) {
      // Moves the single unconsumed char to the front for the next chunk.
      charBuffer.put(0, charBuffer.get())
    } else {
      leftover = 0
    }
    charBuffer.clear()
    byteBuffer.clear()
    start = end
  }
}
