// Stand-in for the outside framework's JsonPageObject (not this project's code): a JsonObject
// whose data is one page of a list, with the page (and its total count) beside it.
package com.belvefen.kduck.web.json;

import com.belvefen.kduck.service.Page;

import java.util.List;

public class JsonPageObject extends JsonObject {

    private Page page;

    public JsonPageObject(Page page, List<?> data) {
        super(data);
        this.page = page;
    }

    public Page getPage() {
        return page;
    }
}
