/*
 * A zip function that turns four category radio lists into four sections, in the fixed order of
 * keys 2, 3, 4 and 5. Each list goes to the repository's buildSection with the key it was fetched
 * under and the background map of the enclosing RadioSectionsFunc.
 */
package app.data2;

import java.util.ArrayList;
import java.util.List;

import app.cloud.bean.Radio2;
import app.presenter.RadioPresenter;

import rx.functions.Func5;

class RadioSectionsZipFunc implements Func5<List<Radio2>, List<Radio2>, List<Radio2>, List<Radio2>, List<Radio2>, List<RadioPresenter.RadioSection>> {
    private final RadioSectionsFunc sectionsFunc;

    public RadioSectionsZipFunc(RadioSectionsFunc sectionsFunc) {
        this.sectionsFunc = sectionsFunc;
    }

    /**
     * The arguments arrive in the order the zip's sources were listed, so category2 holds the
     * radios fetched for key 2, and so on.
     */
    @Override
    public List<RadioPresenter.RadioSection> call(List<Radio2> category2, List<Radio2> category3, List<Radio2> category4,
                                                  List<Radio2> category5, List<Radio2> placeholders) {
        List<RadioPresenter.RadioSection> sections = new ArrayList<>();

            /*Radio Section 1*/
        RadioPresenter.RadioSection section1 = sectionsFunc.repository.buildSection(category2, 2, sectionsFunc.backgroundMap);
        // Each key passed here must match the key its list was requested with, or that section
        // gets the wrong radioId and background entries.
        RadioPresenter.RadioSection section2 = sectionsFunc.repository.buildSection(category3, 3, sectionsFunc.backgroundMap);
        RadioPresenter.RadioSection section3;
        RadioPresenter.RadioSection section4;

        section3 = sectionsFunc.repository.buildSection(category4, 4, sectionsFunc.backgroundMap);
        section4 = sectionsFunc.repository.buildSection(category5, 5, sectionsFunc.backgroundMap);

        // Sections are added in ascending key order, which is the order getHomeData passes on in
        // RadioData.sections.
        sections.add(section1);
        sections.add(section2);
        sections.add(section3);
        sections.add(section4);

        return sections;

    }
}
