package app.reports

/** How a driving behaviour report is grouped: [model.DrivingBehaviourType]. */
typealias ReportType = model.DrivingBehaviourType
