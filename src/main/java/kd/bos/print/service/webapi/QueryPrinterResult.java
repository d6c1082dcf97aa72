/*
 * Empty class with no fields or methods, so instances carry no data.
 */
package kd.bos.print.service.webapi;

public class QueryPrinterResult {

}
