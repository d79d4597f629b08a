package com.elvimex.mpi.elvimex.apis.responses.mp1;

/**
 * Result of the MP1 transfer and delete media calls. Those responses carry no body that is read;
 * APIAsyncTaskMP1 creates an instance with the no-argument constructor on HTTP 200 or 201.
 */
public class TransferMediaResponseModelMP1 {
}
