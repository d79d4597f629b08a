/*
 * Declares an empty class with no fields, methods or superclass of its own.
 */
package com.elvimex.mpi.elvimex.decorators;

public class NPAGridLayoutManager
{
}
