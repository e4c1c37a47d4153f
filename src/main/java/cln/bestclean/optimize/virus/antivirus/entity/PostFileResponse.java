package cln.bestclean.optimize.virus.antivirus.entity;

/**
 * The reply to an upload. Only its arrival matters to the callers; no field of it is read.
 */
public class PostFileResponse {
}
