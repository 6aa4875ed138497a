/*
 * Describes HBase table columns and turns JSON column configs into them, read from a file path or
 * an input stream. Each loader parses the whole config into an HBaseConfig and copies its single
 * column family onto every column. The byte helpers convert values to and from HBase bytes, with
 * the column's colType string choosing the decoder.
 */
package model

import org.apache.hadoop.hbase.util.Bytes

import scala.collection.JavaConverters._
import play.api.libs.json._

/**
 * isPrimaryKey defaults to false, so ordinary columns need only name, type and family.
 */
case class HBaseColumn(colName: String, colType: String, colFamily: String, isPrimaryKey: Boolean = false)

object HBaseColumn {
  def createColumn(colName: String, colType: String, colFamily: String): HBaseColumn = {
    new HBaseColumn(colName, colType, colFamily, isPrimaryKey = false)
  }
  def createPrimaryKeyColumn(colName: String, colType: String, colFamily: String): HBaseColumn = {
    new HBaseColumn(colName, colType, colFamily, isPrimaryKey = true)
  }
  /**
   * This must stay above hBaseConfigReads, because that reader needs it and a later implicit val
   * would still be uninitialised.
   */
  implicit val hBaseConfigColumnReads = Json.reads[HBaseConfigColumn]
  implicit val hBaseConfigReads = Json.reads[HBaseConfig]

  def getHBaseColumns(factoryColumnConfig: String): java.util.List[HBaseColumn] = {
    val source = scala.io.Source.fromFile(factoryColumnConfig)
    // Lines are joined with no separator, and a config that does not fit throws. The finally block
    // closes the file either way.
    val hBaseConfig = try Json.parse(source.getLines.mkString).as[HBaseConfig] finally source.close()

    // Every column takes the file-level family, never one of its own.
    hBaseConfig.columns.map(col => HBaseColumn(col.colName, col.colType, hBaseConfig.colFamily, col.isPrimaryKey)).asJava
  }

  def getColumnFamily(factoryColumnConfig: String): String = {
    val source = scala.io.Source.fromFile(factoryColumnConfig)
    val hBaseConfig = try Json.parse(source.getLines.mkString).as[HBaseConfig] finally source.close()
    hBaseConfig.colFamily
  }

  def getColumnFamily(is: java.io.InputStream, encoding: String): String = {
    // The caller keeps ownership of the stream and must close it.
    val hBaseConfig = Json.parse(scala.io.Source.fromInputStream(is, encoding).getLines.mkString).as[HBaseConfig]
    hBaseConfig.colFamily
  }

  def getHBaseColumns(is: java.io.InputStream, encoding: String): java.util.List[HBaseColumn] = {
    val hBaseConfig = Json.parse(scala.io.Source.fromInputStream(is, encoding).getLines.mkString).as[HBaseConfig]
    hBaseConfig.columns.map(col => HBaseColumn(col.colName, col.colType, hBaseConfig.colFamily, col.isPrimaryKey)).asJava
  }

  /**
   * There is no default case, so any other runtime type throws a MatchError.
   */
  def objectToBytes(a: AnyRef): Array[Byte] = {
    a match {
      case s: String => Bytes.toBytes(s)
      case _: java.lang.Integer => Bytes.toBytes(a.asInstanceOf[Int])
      case _: java.lang.Long => Bytes.toBytes(a.asInstanceOf[Long])
      case _: java.lang.Double => Bytes.toBytes(a.asInstanceOf[Double])
      case _: java.lang.Float => Bytes.toBytes(a.asInstanceOf[Float])
      case _: java.lang.Boolean => Bytes.toBytes(a.asInstanceOf[Boolean])
      case _: java.lang.Short => Bytes.toBytes(a.asInstanceOf[Short])
      case d: java.math.BigDecimal => Bytes.toBytes(d)
    }
  }

  /**
   * The type name must match exactly, for example "Integer" decodes the 4 bytes that objectToBytes
   * wrote for 42.
   */
  def bytesToObject(a: Array[Byte], objectType: String): AnyRef = {
    objectType match {
      case "String" => Bytes.toString(a)
      case "Integer" => new Integer(Bytes.toInt(a))
      case "Long" => new java.lang.Long(Bytes.toLong(a))
      case "Double" => new java.lang.Double(Bytes.toDouble(a))
      case "Float" => new java.lang.Float(Bytes.toFloat(a))
      case "Boolean" => new java.lang.Boolean(Bytes.toBoolean(a))
    }
  }
}
