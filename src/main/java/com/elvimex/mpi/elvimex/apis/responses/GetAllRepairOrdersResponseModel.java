/*
 * An ArrayList of RepairOrderModel items; the inactive and by-VIN list types extend it.
 */
package com.elvimex.mpi.elvimex.apis.responses;

import com.elvimex.mpi.elvimex.models.RepairOrderModel;

import java.util.ArrayList;

public class GetAllRepairOrdersResponseModel extends ArrayList<RepairOrderModel> {
}
