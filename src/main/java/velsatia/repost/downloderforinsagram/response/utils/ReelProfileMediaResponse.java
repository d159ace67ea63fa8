package velsatia.repost.downloderforinsagram.response.utils;

/**
 * Result type of the profile media calls. No caller reads a field yet, so only "status" (from
 * BaseResponse) is parsed and every other key is ignored.
 */
public class ReelProfileMediaResponse extends BaseResponse {
}
