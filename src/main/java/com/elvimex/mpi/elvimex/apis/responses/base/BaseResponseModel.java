/*
 * Empty abstract supertype that both login reply types here extend.
 */
package com.elvimex.mpi.elvimex.apis.responses.base;

public abstract class BaseResponseModel {
}
