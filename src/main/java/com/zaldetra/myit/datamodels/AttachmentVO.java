package com.zaldetra.myit.datamodels;

/**
 * An attachment of a comment as the approval details carry it. No field of it is read.
 */
public class AttachmentVO {
}
