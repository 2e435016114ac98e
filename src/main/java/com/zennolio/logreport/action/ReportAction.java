/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.zennolio.logreport.action;

public class ReportAction {
}
