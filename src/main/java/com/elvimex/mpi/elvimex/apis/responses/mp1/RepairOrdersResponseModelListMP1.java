/*
 * A plain ArrayList of RepairOrdersResponseModelMP1 entries with no extra fields or methods.
 */
package com.elvimex.mpi.elvimex.apis.responses.mp1;

import com.elvimex.mpi.elvimex.models.mp1.RepairOrdersResponseModelMP1;

import java.util.ArrayList;

public class RepairOrdersResponseModelListMP1 extends ArrayList<RepairOrdersResponseModelMP1> {

}
