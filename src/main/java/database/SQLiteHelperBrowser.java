/*
 * Declares an empty class with no fields or methods.
 */
package database;

public class SQLiteHelperBrowser {}
