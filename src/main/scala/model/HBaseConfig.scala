/*
 * A column family and its named, typed columns with key flags.
 */
package model

case class HBaseConfigColumn(colName: String, colType: String, isPrimaryKey: Boolean)

case class HBaseConfig(colFamily: String, columns: List[HBaseConfigColumn])
