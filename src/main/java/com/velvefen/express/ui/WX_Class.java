/*
 * An empty public class with no fields or methods.
 */
package com.velvefen.express.ui;

public class WX_Class {
}
