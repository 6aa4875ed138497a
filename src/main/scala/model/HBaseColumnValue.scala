/*
 * Pairs a raw value with the column that gives its type.
 */
package model

case class HBaseColumnValue(value: AnyRef, col: HBaseColumn) {

}
