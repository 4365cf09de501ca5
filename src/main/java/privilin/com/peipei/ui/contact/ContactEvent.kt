package privilin.com.peipei.ui.contact

import privilin.com.peipei.model.contact.Data

/**
 * Posted on the RxBus when a contact is picked in ContactListActivity.
 */
class ContactEvent(val data: Data)
