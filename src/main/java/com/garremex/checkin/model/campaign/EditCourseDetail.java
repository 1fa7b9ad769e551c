/*
 * Carries an edit to a course detail: new content plus strings naming added images, merged images
 * and deleted files.
 */
package com.garremex.checkin.model.campaign;

public class EditCourseDetail {

    public String content;
    public String addImageExtFileName;
    public String mergeImageFileNames;
    public String deleteFileNames;


    /**
     * The single constructor takes all four values and assigns them in the order they are
     * declared.
     */
    public EditCourseDetail( String content, String addImageExtFileName, String mergeImageFileNames, String deleteFileNames) {
        this.content = content;
        this.addImageExtFileName = addImageExtFileName;
        this.mergeImageFileNames = mergeImageFileNames;
        this.deleteFileNames = deleteFileNames;
    }


}
