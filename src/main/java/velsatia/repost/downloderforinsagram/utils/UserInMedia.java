package velsatia.repost.downloderforinsagram.utils;

/**
 * Has no fields or methods, so it carries no data.
 */
public class UserInMedia {
}
