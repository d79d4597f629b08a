/*
 * No fields or methods are declared, so nothing is held.
 */
package com.elvimex.mpi.elvimex.apis.responses;

public class UploadMediaResponse {
}
