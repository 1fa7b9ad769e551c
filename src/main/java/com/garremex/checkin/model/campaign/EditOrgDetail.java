/*
 * Organization counterpart of the course edit payload: content plus file name strings for added,
 * merged and deleted images.
 */
package com.garremex.checkin.model.campaign;

public class EditOrgDetail {
    public String content;
    public String addImageExtFileName;
    public String mergeImageFileNames;
    public String deleteFileNames;

    /**
     * The no-argument constructor leaves all four fields null.
     */
    public EditOrgDetail() {

    }

    public EditOrgDetail(String content, String addImageExtFileName, String mergeImageFileNames, String deleteFileNames) {
        this.content = content;
        this.addImageExtFileName = addImageExtFileName;
        this.mergeImageFileNames = mergeImageFileNames;
        this.deleteFileNames = deleteFileNames;
    }
}
