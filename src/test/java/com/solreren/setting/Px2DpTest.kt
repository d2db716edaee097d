/*
 * Runs Px2Dp in its own JVM, with a temporary directory as its working directory, because it reads
 * dimens.xml from a relative path there and writes its result to stdout.
 */
package com.solreren.setting

import com.solreren.setting.utils.Px2Dp
import org.junit.Assert.assertEquals
import org.junit.Test
import java.io.File
import java.nio.file.Files

/** Px2Dp (a desktop tool): run in a folder that holds its relative dimens.xml path, it prints the file in dp. */
class Px2DpTest {
    @Test
    fun printsTheDimensWithPxHalvedToDp() {
        val dir = Files.createTempDirectory("px2dp").toFile()
        // The path is joined under dir, so the file sits where the tool looks relative to its
        // working directory.
        File(dir, "D:/JMGOSettings/app/src/main/res/values/dimens.xml").apply { parentFile.mkdirs() }.writeText(
            "<dimen name=\"a\">30px</dimen><dimen name=\"b\">15px</dimen><dimen name=\"c\">7.5px</dimen><dimen name=\"d_px\">10px</dimen>")
        // The classpath is the directory or jar Px2Dp was loaded from, so the child JVM finds the
        // tool's compiled class.
        val classes = File(Px2Dp::class.java.protectionDomain.codeSource.location.toURI()).path
        val java = File(System.getProperty("java.home"), "bin/java").path
        val p = ProcessBuilder(java, "-cp", classes, Px2Dp::class.java.name).directory(dir).redirectErrorStream(true).start()
        // All output is read before waitFor, so a full pipe cannot stall the child process.
        val out = p.inputStream.bufferedReader().readText()
        p.waitFor()
        // Px values are halved (30 to 15, 7.5 to 3.75 printed as 3.8), while a dimen whose name
        // ends in _px keeps its px.
        assertEquals("<dimen name=\"a\">15dp</dimen><dimen name=\"b\">7.5dp</dimen><dimen name=\"c\">3.8dp</dimen><dimen name=\"d_px\">10px</dimen>", out)
    }
}
