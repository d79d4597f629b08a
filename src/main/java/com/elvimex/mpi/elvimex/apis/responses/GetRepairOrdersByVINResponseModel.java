/*
 * Same RepairOrderModel list behavior as its parent, with nothing added here.
 */
package com.elvimex.mpi.elvimex.apis.responses;

public class GetRepairOrdersByVINResponseModel extends GetAllRepairOrdersResponseModel {
}
