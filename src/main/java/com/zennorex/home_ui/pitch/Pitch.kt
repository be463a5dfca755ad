/*
 * Defines the pitch record used by the pitch screens and a fixed, in-memory list of ten sample
 * pitches built from it.
 */
package com.zennorex.home_ui.pitch

/**
 * Every field except sampleBackers is a String, so the type cannot catch two text values passed in
 * the wrong order.
 */
data class Pitch(
    val id: String,
    val name: String,
    val category: String,
    val headline: String,
    val problem: String,
    val solution: String,
    val founder: String,
    val location: String,
    val lookingFor: String,
    val sampleBackers: Int
)

/**
 * Each entry calls the constructor by position, in the order id, name, category, headline,
 * problem, solution, founder, location, lookingFor, sampleBackers. Reordering or inserting a
 * String field in Pitch would shift the text into the wrong fields without a compile error. Ids
 * are short lowercase words and are all distinct here, and categories are upper case. Backer
 * counts range from 67 ("care") to 176 ("local"). The list is internal, so it is visible only
 * inside this module.
 */
internal val samplePitches = listOf(
    Pitch("roam", "RoamDesk", "REMOTE WORK", "Your next workday. Anywhere.", "Finding reliable Wi-Fi in a new city still takes trial and error.", "Book verified, work-ready seats at independent cafes by the day.", "Maya Chen", "Bangkok, Thailand", "Mobile developer", 128),
    Pitch("loop", "LoopBox", "CLIMATE", "Great packaging. Zero single use.", "Small online stores cannot afford their own reusable packaging network.", "A shared return-and-reuse service for independent online shops.", "Leo Martins", "Lisbon, Portugal", "Operations cofounder", 94),
    Pitch("local", "LocalTable", "TRAVEL", "Meet a city through its kitchens.", "Travelers struggle to find small, authentic food experiences.", "Small-group dinners hosted by local home cooks, with clear menus and pricing.", "Amara Okafor", "Cape Town, South Africa", "Community builder", 176),
    Pitch("clear", "ClearInvoice", "FINTECH", "Less chasing. More creating.", "Freelancers lose hours following up on late payments.", "Friendly payment reminders and a shared approval timeline for every invoice.", "Noah Park", "Seoul, South Korea", "Product designer", 83),
    Pitch("skill", "SkillSprint", "EDUCATION", "Learn together. Ship something real.", "Self-paced courses leave learners without practice or accountability.", "Two-week peer cohorts that turn one new skill into a finished project.", "Sofia Reyes", "Mexico City, Mexico", "Full-stack developer", 152),
    Pitch("care", "CareCircle", "COMMUNITY", "Make caring a shared effort.", "Family members coordinate everyday care across scattered messages.", "One shared calendar for visits, errands, and practical family updates.", "Aisha Khan", "London, UK", "UX researcher", 67),
    Pitch("field", "FieldNotes", "CREATOR TOOLS", "Capture the idea before it disappears.", "Traveling creators collect inspiration across too many disconnected apps.", "An offline notebook that groups voice notes, places, and photos into stories.", "Eli Brooks", "Melbourne, Australia", "Android developer", 115),
    Pitch("repair", "RepairRoute", "CIRCULAR ECONOMY", "A second life for your favorite things.", "People replace repairable items because finding a specialist is difficult.", "Photo-based repair requests matched with neighborhood repair shops.", "Linh Tran", "Hanoi, Vietnam", "Marketplace operator", 109),
    Pitch("tiny", "TinyHarvest", "FOOD", "A neighborhood harvest, on your doorstep.", "Urban growers have small surpluses with no simple way to share or sell them.", "Weekly neighborhood pickup groups connecting growers and local households.", "Ravi Shah", "Bengaluru, India", "Community cofounder", 72),
    Pitch("meet", "MeetHalfway", "COLLABORATION", "Find your next builder, not another feed.", "Independent builders meet online but struggle to start working together.", "Short, scoped collaboration trials matched by skills and availability.", "Jules Bernard", "Paris, France", "Backend developer", 138)
)
