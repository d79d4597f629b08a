/*
 * A plain ArrayList of BaseRepairOrderModel items that adds no fields or methods.
 */
package com.elvimex.mpi.elvimex.apis.responses;

import com.elvimex.mpi.elvimex.models.BaseRepairOrderModel;

import java.util.ArrayList;

public class GetAllRepairOrderExcludedResponseModel extends ArrayList<BaseRepairOrderModel> {
}
