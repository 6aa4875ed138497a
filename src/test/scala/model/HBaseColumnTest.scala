/*
 * Checks the column helpers: building columns in code, reading family name and columns from a JSON
 * file path or from a stream in a given charset, and converting values to and from bytes by type
 * name. Reads from a path go through readAndClose, which also asserts the file is left closed.
 * Malformed JSON and unknown value types must throw.
 */
package model

import java.io.ByteArrayInputStream
import java.nio.file.Files

import org.junit.Assert._
import org.junit.Test
import play.api.libs.json.JsResultException

import scala.collection.JavaConverters._

class HBaseColumnTest {
  /**
   * The id column is the primary key. The name is put into the JSON unescaped, so it must hold no
   * quote.
   */
  def config(name: String) = s"""{"colFamily": "cf", "columns": [
    {"colName": "id", "colType": "Integer", "isPrimaryKey": true},
    {"colName": "$name", "colType": "String", "isPrimaryKey": false}]}"""

  /**
   * Returns the path string of a new temporary file holding the JSON, removed when the JVM exits.
   */
  def file(json: String): String = {
    val path = Files.createTempFile("columns", ".json")
    path.toFile.deleteOnExit()
    Files.write(path, json.getBytes("UTF-8")).toString
  }

  /**
   * Resolving each entry of /proc/self/fd gives the file that descriptor points at, so a match
   * means the file is still open.
   */
  def isOpen(path: String): Boolean =
    new java.io.File("/proc/self/fd").listFiles.exists(_.getCanonicalPath == new java.io.File(path).getCanonicalPath)

  // Until a collection closes it, a file left open shows in /proc/self/fd. The reader and the
  // check each run once before the checked call, as a first run loads classes and may collect.
  def readAndClose[T](read: String => T): T = {
    val path = file(config("name"))
    read(path)
    isOpen(path)
    val result = read(path)
    assertFalse(isOpen(path))
    result
  }

  def stream(json: String) = new ByteArrayInputStream(json.getBytes("UTF-8"))

  @Test def columnsMadeInCode(): Unit = {
    assertEquals(HBaseColumn("a", "String", "cf"), HBaseColumn.createColumn("a", "String", "cf"))
    assertEquals(HBaseColumn("a", "String", "cf", true), HBaseColumn.createPrimaryKeyColumn("a", "String", "cf"))
  }

  @Test def columnsFromPath(): Unit = {
    assertEquals(List(HBaseColumn("id", "Integer", "cf", true), HBaseColumn("name", "String", "cf")),
      readAndClose(HBaseColumn.getHBaseColumns(_)).asScala)
  }

  @Test def columnsFromStreamInUtf8(): Unit = {
    // A non-ASCII name only survives if the stream is decoded as UTF-8.
    assertEquals("n\u00e4me", HBaseColumn.getHBaseColumns(stream(config("n\u00e4me")), "UTF-8").get(1).colName)
  }

  @Test def columnFamilyFromPathAndStream(): Unit = {
    assertEquals("cf", readAndClose(HBaseColumn.getColumnFamily(_)))
    assertEquals("cf", HBaseColumn.getColumnFamily(stream(config("name")), "UTF-8"))
  }

  @Test(expected = classOf[JsResultException]) def mismatchedConfigThrows(): Unit = {
    // The column lacks isPrimaryKey, so it does not fit HBaseConfigColumn.
    HBaseColumn.getHBaseColumns(stream("""{"colFamily": "cf", "columns": [{"colName": "id", "colType": "Integer"}]}"""), "UTF-8")
  }

  @Test def integerToBigEndianBytes(): Unit = {
    // The Integer 1 becomes the four big-endian bytes 0, 0, 0, 1.
    assertArrayEquals(Array[Byte](0, 0, 0, 1), HBaseColumn.objectToBytes(Integer.valueOf(1)))
  }

  @Test def bytesBackToValues(): Unit = {
    for ((value, name) <- List[(AnyRef, String)]("s" -> "String", Integer.valueOf(7) -> "Integer",
        java.lang.Long.valueOf(8) -> "Long", java.lang.Double.valueOf(1.5) -> "Double",
        java.lang.Float.valueOf(2.5f) -> "Float", java.lang.Boolean.TRUE -> "Boolean"))
      assertEquals(value, HBaseColumn.bytesToObject(HBaseColumn.objectToBytes(value), name))
  }

  @Test def unknownTypesThrowMatchError(): Unit = {
    // The type name "string" is lowercase, so it matches no case.
    for (call <- List[() => AnyRef](() => HBaseColumn.objectToBytes(List()), () => HBaseColumn.objectToBytes(null),
        () => HBaseColumn.bytesToObject(Array[Byte](), "string")))
      // fail() throws an AssertionError, not a MatchError, so it escapes the catch and fails the
      // test.
      try { call(); fail() } catch { case _: MatchError => }
  }
}
