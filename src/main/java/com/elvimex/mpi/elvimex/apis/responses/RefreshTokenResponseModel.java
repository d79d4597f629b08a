/*
 * Same fields and parsing as LoginResponseModel, with nothing added.
 */
package com.elvimex.mpi.elvimex.apis.responses;

public class RefreshTokenResponseModel extends LoginResponseModel {
}
