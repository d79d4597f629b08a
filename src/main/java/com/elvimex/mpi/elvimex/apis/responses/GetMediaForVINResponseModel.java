/*
 * An ArrayList of MediaModel items with no members of its own.
 */
package com.elvimex.mpi.elvimex.apis.responses;

import com.elvimex.mpi.elvimex.models.MediaModel;

import java.util.ArrayList;

public class GetMediaForVINResponseModel extends ArrayList<MediaModel> {
}
