/*
 * Walks a JSON string once with a single cursor, recursing through objects and arrays. It throws
 * StrictJsonException at the first problem instead of returning a result. validate requires the
 * top-level value to span the whole input, so trailing text fails. Each object tracks its decoded
 * key names in its own set to catch duplicates, and each container adds one level of depth.
 */
package com.galdedor.app.core.review

// Checks JSON syntax, rejecting duplicate object keys and nesting deeper than maxDepth.
internal class StrictJsonPreflight(
    private val source: String,
    private val maxDepth: Int,
) {
    /**
     * Shared cursor advanced by every reader. An instance is single-use, since validate never
     * resets it.
     */
    private var index = 0

    fun validate() {
        skipWhitespace()
        readValue(depth = 0)
        skipWhitespace()
        if (index != source.length) invalid()
    }

    private fun readValue(depth: Int) {
        // Running out of input where a value is expected fails here, which is also how the
        // open-ended array loop stops on truncated input. With maxDepth 1, {"a":{}} fails: the
        // outer object is depth 1 and its nested object would be depth 2.
        if (depth > maxDepth || index >= source.length) invalid()
        when (source[index]) {
            '{' -> readObject(depth + 1)
            '[' -> readArray(depth + 1)
            '"' -> readString()
            else -> readScalar()
        }
    }

    private fun readObject(depth: Int) {
        if (depth > maxDepth) invalid()
        index++
        skipWhitespace()
        if (consume('}')) return
        val names = mutableSetOf<String>()
        while (index < source.length) {
            if (source[index] != '"') invalid()
            if (!names.add(readString())) invalid()
            skipWhitespace()
            if (!consume(':')) invalid()
            skipWhitespace()
            readValue(depth)
            skipWhitespace()
            when {
                consume('}') -> return
                consume(',') -> skipWhitespace()
                else -> invalid()
            }
        }
        // Reached only when the input ends inside an object.
        invalid()
    }

    private fun readArray(depth: Int) {
        if (depth > maxDepth) invalid()
        index++
        skipWhitespace()
        if (consume(']')) return
        while (true) {
            readValue(depth)
            skipWhitespace()
            when {
                consume(']') -> return
                consume(',') -> skipWhitespace()
                else -> invalid()
            }
        }
    }

    private fun readString(): String {
        if (!consume('"')) invalid()
        val output = StringBuilder()
        while (index < source.length) {
            val character = source[index++]
            when {
                character == '"' -> return output.toString()
                character == '\\' -> output.append(readEscape())
                // Raw control characters below space are not allowed inside strings.
                character < ' ' -> invalid()
                else -> output.append(character)
            }
        }
        invalid()
    }

    private fun readEscape(): Char {
        if (index >= source.length) invalid()
        return when (val escaped = source[index++]) {
            '"', '\\', '/' -> escaped
            'b' -> '\b'
            'f' -> '\u000C'
            'n' -> '\n'
            'r' -> '\r'
            't' -> '\t'
            'u' -> {
                if (index + 4 > source.length) invalid()
                // Four hex digits become one UTF-16 unit, and surrogate halves are kept as
                // separate chars.
                val codePoint = source.substring(index, index + 4).toIntOrNull(16) ?: invalid()
                index += 4
                codePoint.toChar()
            }
            else -> invalid()
        }
    }

    private fun readScalar() {
        val start = index
        // Numbers and literals are consumed up to whitespace, a comma or a closing bracket and
        // must be non-empty.
        while (index < source.length && source[index] !in SCALAR_TERMINATORS) index++
        if (index == start) invalid()
    }

    private fun skipWhitespace() {
        while (index < source.length && source[index] in JSON_WHITESPACE) index++
    }

    private fun consume(expected: Char): Boolean {
        if (index >= source.length || source[index] != expected) return false
        index++
        return true
    }

    private fun invalid(): Nothing = throw StrictJsonException()

    private companion object {
        val JSON_WHITESPACE = setOf(' ', '\t', '\r', '\n')
        val SCALAR_TERMINATORS = JSON_WHITESPACE + setOf(',', ']', '}')
    }
}
